package app.melrivel.factory;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountConstants;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import app.net.SingleLiveEvent;
import app.payment.model.Payment;
import app.payment.model.PaymentRequest;
import app.payment.ui.ErrorModel;
import app.util.AppServices;
import app.util.CommonUtilsKt;
import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.paymentmethods.SamsungPayConfig;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

/**
 * The Samsung Pay step: asks SamsungPayFragment to open the payment sheet for the request's
 * payment, then sends the credential the sheet returned to the payment server.
 */
public final class SamsungPayViewModel extends ViewModel {
    static final String AMOUNT_CONTROL_ID = "amount";
    /** Samsung Pay allows at most this many characters of an order number. */
    static final int MAX_ORDER_NUMBER_LENGTH = 36;

    public final PaymentRequest paymentRequest;
    /** Opens the Samsung Pay sheet with this payment info. */
    public final SingleLiveEvent<CustomSheetPaymentInfo> paymentInfoEvent = new SingleLiveEvent<>();
    /** The payment server accepted the credential. */
    public final SingleLiveEvent<Unit> successEvent = new SingleLiveEvent<>();
    /** The customer left Samsung Pay. */
    public final SingleLiveEvent<Unit> cancelEvent = new SingleLiveEvent<>();
    /** Ends the transaction with this error. */
    public final SingleLiveEvent<TransactionException> errorEvent = new SingleLiveEvent<>();
    /** The error shown, or null. */
    public final MutableLiveData<ErrorModel> errorModel = new MutableLiveData<>();
    /** The payment credential the Samsung Pay sheet returned. */
    public String walletToken;

    public SamsungPayViewModel(PaymentRequest paymentRequest) {
        this.paymentRequest = paymentRequest;
        requestPaymentInfo();
    }

    /** The sheet shows the merchant, the order number and the amount, for the supported card brands. */
    private void requestPaymentInfo() {
        Payment payment = paymentRequest.payment;
        SamsungPayConfig config = paymentRequest.paymentOptions.samsungPayConfig;
        String merchantName = paymentRequest.paymentOptions.partnerName;
        if (payment == null || config == null || merchantName == null || merchantName.isEmpty()) {
            // Samsung Pay pays; it cannot only register a method, and it needs its settings
            errorModel.setValue(AppServices.errorStateFactory.genericError(new AuthErrorAction(this,
                    new IllegalStateException("Samsung Pay needs its settings, the merchant name and a payment."))));
            return;
        }
        CustomSheet sheet = new CustomSheet();
        AmountBoxControl amount = new AmountBoxControl(AMOUNT_CONTROL_ID, payment.currencyCode);
        amount.setAmountTotal(payment.amount / 100.0, AmountConstants.FORMAT_TOTAL_PRICE_ONLY);
        sheet.addControl(amount);
        paymentInfoEvent.setValue(new CustomSheetPaymentInfo.Builder()
                .setMerchantName(merchantName)
                .setOrderNumber(orderNumber(payment.refno))
                .setAllowedCardBrands(config.getCardBrands(config.getSupportedNetworks()))
                .setCustomSheet(sheet)
                .build());
    }

    /** The reference number in the form Samsung Pay takes: letters, digits and hyphens, 36 at most. */
    static String orderNumber(String refno) {
        String number = refno == null ? "" : refno.replaceAll("[^a-zA-Z0-9-]", "-");
        return number.length() > MAX_ORDER_NUMBER_LENGTH ? number.substring(0, MAX_ORDER_NUMBER_LENGTH) : number;
    }

    /** Sends the credential to the payment server, in this view model's scope. */
    public void startWalletRequest() {
        CommonUtilsKt.startAsyncWithDefaults(CommonUtilsKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, continuation) -> SamsungPayWalletRequestKt.startWalletRequestCoroutine(this, continuation));
    }

    public static void startWalletRequest(SamsungPayViewModel viewModel) {
        viewModel.startWalletRequest();
    }
}
