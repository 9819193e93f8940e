// Stand-in for the Samsung Pay SDK, which no registry serves, for this app's tests; not the real
// SDK.
// Samsung Pay is "not ready" (set up not completed), has no cards and pays nothing unless a test
// sets otherwise through SamsungPay.StandIn.
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Tells whether Samsung Pay can be used on this device. */
public final class SamsungPay extends SpaySdk {
    public final Context context;
    public final PartnerInfo partnerInfo;

    public SamsungPay(Context context, PartnerInfo partnerInfo) {
        this.context = context;
        this.partnerInfo = partnerInfo;
    }

    /** Reports the status, with its reason in the bundle, on the main thread. */
    public void getSamsungPayStatus(StatusListener listener) {
        int status = StandIn.status;
        Bundle bundle = new Bundle();
        if (status != SPAY_READY) {
            bundle.putInt(EXTRA_ERROR_REASON, StandIn.errorReason);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(status, bundle));
    }

    /** What this stand-in answers; only a test calls these. */
    public static final class StandIn {
        public static volatile int status = SPAY_NOT_READY;
        public static volatile int errorReason = ERROR_SPAY_SETUP_NOT_COMPLETED;
        public static volatile List<CardInfo> cards = Collections.emptyList();
        public static volatile String paymentCredential;

        private StandIn() {
        }

        /** Samsung Pay is ready, with these cards. */
        public static void setReady(List<CardInfo> readyCards) {
            status = SPAY_READY;
            cards = new ArrayList<>(readyCards);
        }

        /** The credential the payment sheet returns; null makes the customer cancel it. */
        public static void setPaymentCredential(String credential) {
            paymentCredential = credential;
        }

        /** Back to "not ready, nothing paid". */
        public static void reset() {
            status = SPAY_NOT_READY;
            errorReason = ERROR_SPAY_SETUP_NOT_COMPLETED;
            cards = Collections.emptyList();
            paymentCredential = null;
        }
    }
}
