// Stand-in for the Google Pay API (play-services-wallet) for this app's tests; not the real SDK.
// It answers from Wallet.StandIn: not ready to pay and no payment data, unless a test sets them.
package com.google.android.gms.wallet;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Talks to Google Pay for one environment. */
public final class PaymentsClient {
    public final Context context;
    public final Wallet.WalletOptions options;

    PaymentsClient(Context context, Wallet.WalletOptions options) {
        this.context = context;
        this.options = options;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(Wallet.StandIn.readyToPay);
    }

    /** Shows the payment sheet; without Google Pay the task fails and nothing is paid. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        String json = Wallet.StandIn.paymentDataJson;
        if (!Wallet.StandIn.readyToPay || json == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                    "Google Pay is not available on this device")));
        }
        return Tasks.forResult(PaymentData.fromJson(json));
    }
}
