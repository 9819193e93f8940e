package app.melrivel.factory;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import app.util.AppServices;

/**
 * The outcome of the Samsung Pay sheet: a credential goes to the payment server, a cancel leads
 * back, any other failure is shown and then ends the transaction.
 */
public final class StartPaymentCallback implements PaymentManager.CustomSheetTransactionInfoListener {
    public final SamsungPayFragment fragment;
    public final PaymentManager paymentManager;

    public StartPaymentCallback(SamsungPayFragment fragment, PaymentManager paymentManager) {
        this.fragment = fragment;
        this.paymentManager = paymentManager;
    }

    /** The customer chose another card: the sheet is shown again as it is. */
    @Override
    public void onCardInfoUpdated(CardInfo selectedCardInfo, CustomSheet customSheet) {
        paymentManager.updateSheet(customSheet);
    }

    @Override
    public void onSuccess(CustomSheetPaymentInfo response, String paymentCredential, Bundle extraPaymentData) {
        SamsungPayViewModel viewModel = fragment.getPaymentViewModel();
        viewModel.walletToken = paymentCredential;
        viewModel.startWalletRequest();
    }

    @Override
    public void onFailure(int errorCode, Bundle errorData) {
        SamsungPayViewModel viewModel = fragment.getPaymentViewModel();
        if (errorCode == SpaySdk.ERROR_USER_CANCELED) {
            viewModel.cancelEvent.setValue(null);
        } else {
            int reason = errorData == null ? 0 : errorData.getInt(SpaySdk.EXTRA_ERROR_REASON);
            viewModel.errorModel.setValue(AppServices.errorStateFactory.genericError(new AuthErrorAction(viewModel,
                    new IllegalStateException("Samsung Pay failed with error " + errorCode + ", reason " + reason))));
        }
    }
}
