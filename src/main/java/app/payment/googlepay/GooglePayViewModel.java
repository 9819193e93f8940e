package app.payment.googlepay;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.wallet.PaymentDataRequest;

import org.json.JSONException;

import app.net.SingleLiveEvent;
import app.payment.model.PaymentRequest;
import app.payment.ui.ErrorModel;
import app.util.AppServices;
import app.util.CommonUtilsKt;
import ch.datatrans.payment.exception.AuthenticationException;
import ch.datatrans.payment.exception.BackendException;
import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.paymentmethods.GooglePayConfig;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

/**
 * The Google Pay step: asks GooglePayFragment to open the payment sheet for the request's payment,
 * then sends the token the sheet returned to the payment server and hands the transaction on.
 */
public final class GooglePayViewModel extends ViewModel {
    public final PaymentRequest transactionModel;
    /** Opens the Google Pay sheet with this request. */
    public final SingleLiveEvent<PaymentDataRequest> startGooglePayEvent = new SingleLiveEvent<>();
    /** The payment server accepted the token; the transaction goes on. */
    public final SingleLiveEvent<Unit> startTransactionEvent = new SingleLiveEvent<>();
    /** The customer left Google Pay. */
    public final SingleLiveEvent<Unit> cancelEvent = new SingleLiveEvent<>();
    /** Ends the transaction with this error. */
    public final SingleLiveEvent<TransactionException> errorEvent = new SingleLiveEvent<>();
    /** The error shown, or null. */
    public final MutableLiveData<ErrorModel> walletResultEvent = new MutableLiveData<>();
    /** The token the Google Pay sheet returned. */
    public String walletToken;

    public GooglePayViewModel(PaymentRequest transactionModel) {
        this.transactionModel = transactionModel;
        requestPaymentData();
    }

    /** Builds the sheet's request from the Google Pay settings and the payment. */
    private void requestPaymentData() {
        GooglePayConfig config = transactionModel.paymentOptions.googlePayConfig;
        if (config == null || transactionModel.payment == null) {
            // Google Pay pays; it cannot only register a method, and it needs its settings
            handleError(new IllegalStateException("Google Pay needs its settings and a payment."));
            return;
        }
        try {
            String json = new GooglePayRequestBuilder(config).buildPaymentDataRequest(transactionModel.payment).toString();
            startGooglePayEvent.setValue(PaymentDataRequest.fromJson(json));
        } catch (JSONException | IllegalArgumentException e) {
            handleError(e);
        }
    }

    /** Sends the wallet token to the payment server, in this view model's scope. */
    public void startWalletRequest() {
        CommonUtilsKt.startAsyncWithDefaults(CommonUtilsKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new TokenProcessingTask(this, null));
    }

    public static void startWalletRequest(GooglePayViewModel viewModel) {
        viewModel.startWalletRequest();
    }

    /** The payment server started the transaction under this id. */
    public void setTransactionId(String transactionId) {
        transactionModel.orderNumber = transactionId;
        startTransactionEvent.setValue(Unit.INSTANCE);
    }

    public void handleError(Exception exception) {
        handleError(exception, null);
    }

    /**
     * Shows an error; dismissing it ends the transaction with an AuthenticationException about the
     * exception, or about the Google Pay status code when there is no exception.
     */
    public void handleError(Exception exception, Integer statusCode) {
        Exception cause = exception != null ? exception
                : new IllegalStateException(statusCode != null ? "Google Pay failed with status " + statusCode : "Google Pay returned no token.");
        walletResultEvent.setValue(AppServices.errorStateFactory.genericError(() -> {
            walletResultEvent.setValue(null);
            String transactionId = cause instanceof BackendException ? ((BackendException) cause).getTransactionId() : null;
            errorEvent.setValue(new AuthenticationException(cause, PaymentMethodType.GOOGLE_PAY,
                    transactionId != null ? transactionId : transactionModel.orderNumber));
            return Unit.INSTANCE;
        }));
    }

    /** handleError with defaults: bit 1 drops the exception, bit 2 the status code. */
    public static void handleErrorDefault(GooglePayViewModel viewModel, Exception exception, Integer statusCode, int defaults) {
        viewModel.handleError((defaults & 1) != 0 ? null : exception, (defaults & 2) != 0 ? null : statusCode);
    }
}
