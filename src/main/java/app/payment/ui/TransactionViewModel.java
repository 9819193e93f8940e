package app.payment.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.net.SingleLiveEvent;
import app.payment.core.postfinance.PostFinanceInfo;
import app.payment.model.PaymentRequest;
import app.payment.sdk.callback.PaymentCallback;
import app.util.AppServices;
import ch.datatrans.payment.api.Transaction;
import ch.datatrans.payment.api.TransactionRegistry;
import ch.datatrans.payment.api.TransactionSuccess;
import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.exception.TransactionListenerOnSuccessException;
import java.util.Collections;

import kotlin.Unit;

/**
 * Runs one transaction across the payment screens: which step is shown, the request the screens
 * hand on to each other, and the one outcome told to the transaction's listener.
 */
public final class TransactionViewModel extends ViewModel {
    public enum Step {
        /** The transaction is loaded from the payment server. */
        LOADING,
        SAVED_METHODS,
        METHODS,
        /** The screen of the selected payment method. */
        METHOD,
        AUTHORIZATION
    }

    public final Transaction transaction;
    public final PostFinanceInfo postFinanceInfo;
    public final boolean postFinanceRecurrencyEnabled;

    /** The request the screens work on; each hands its version on. */
    public PaymentRequest paymentRequest;
    /** The step shown now. */
    public Step currentStep = Step.LOADING;
    /** Fires when another step is to be shown. */
    public final SingleLiveEvent<Step> step = new SingleLiveEvent<>();
    public final MutableLiveData<ErrorModel> errorModel = new MutableLiveData<>();
    /** Ends the transaction with this error. */
    public final SingleLiveEvent<TransactionException> failureEvent = new SingleLiveEvent<>();
    /** Fires once the listener has been told the outcome. */
    public final SingleLiveEvent<Unit> finishEvent = new SingleLiveEvent<>();
    private boolean finished;
    /** Told how the transaction ends, for a payment step that runs outside these screens. */
    private PaymentCallback callback;

    public TransactionViewModel(Transaction transaction, PostFinanceInfo postFinanceInfo,
            boolean postFinanceRecurrencyEnabled) {
        this.transaction = transaction;
        this.postFinanceInfo = postFinanceInfo;
        this.postFinanceRecurrencyEnabled = postFinanceRecurrencyEnabled;
        paymentRequest = new PaymentRequest();
        paymentRequest.mobileToken = transaction.mobileToken;
        paymentRequest.savedPaymentMethod = transaction.savedPaymentMethod;
        paymentRequest.paymentOptions.googlePayConfig = transaction.options.googlePayConfig;
        paymentRequest.paymentOptions.samsungPayConfig = transaction.options.samsungPayConfig;
        paymentRequest.paymentOptions.partnerName = transaction.options.partnerName;
    }

    /**
     * Goes on from the loaded transaction: straight to the authorization with a chosen saved
     * method, else to the saved methods, the only method or the list of methods.
     */
    public void onTransactionLoaded(PaymentRequest request) {
        paymentRequest = request;
        if (request.paymentMethodTypes.isEmpty()) {
            errorModel.setValue(AppServices.errorStateFactory.genericError(new NoPaymentMethodAction(this)));
        } else if (request.selectedSavedMethod != null) {
            show(Step.AUTHORIZATION);
        } else if (request.canUseSavedMethods()) {
            show(Step.SAVED_METHODS);
        } else if (request.paymentMethodTypes.size() == 1) {
            show(Step.METHOD);
        } else {
            show(Step.METHODS);
        }
    }

    /** A saved method was chosen: it is authorized. */
    public void onSavedMethodSelected() {
        show(Step.AUTHORIZATION);
    }

    /** A payment method was chosen: its screen is shown. */
    public void onMethodSelected() {
        show(Step.METHOD);
    }

    /** No payment method is chosen: all of them are listed. */
    public void onMethodCleared() {
        show(Step.METHODS);
    }

    /**
     * The method's screen has done its part: a registration ends here, a payment goes on to its
     * authorization.
     */
    public void onTransactionSuccess(PaymentRequest request) {
        paymentRequest = request;
        if (request.pendingPayment != null) {
            completeTransaction(request);
        } else {
            show(Step.AUTHORIZATION);
        }
    }

    /** The method's form is shown for this request; the request is kept, the step stays. */
    public void onPaymentFormReady(PaymentRequest request) {
        paymentRequest = request;
    }

    /** The request has been brought up to date by a method's screen; the step stays. */
    public void updateTransaction(PaymentRequest request) {
        paymentRequest = request;
    }

    /** Sets who is told how the transaction ends (PayPal's pairing screen). */
    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    /** PayPal is paired with this request: the payment goes on to its authorization. */
    public void requestPairing(PaymentRequest request) {
        onTransactionSuccess(request);
    }

    /**
     * The transaction succeeded. What the listener throws is handed back wrapped in
     * TransactionListenerOnSuccessException.
     */
    public void completeTransaction(PaymentRequest request) {
        paymentRequest = request;
        if (finish()) {
            if (callback != null) {
                callback.onResult(request.orderNumber, Collections.emptyMap());
            }
            try {
                transaction.listener.onTransactionSuccess(new TransactionSuccess(request.orderNumber,
                        request.paymentMethodType, request.selectedSavedMethod));
            } catch (RuntimeException e) {
                throw new TransactionListenerOnSuccessException(e);
            }
        }
    }

    public void onTransactionError(PaymentRequest request, TransactionException exception) {
        paymentRequest = request;
        if (finish()) {
            if (callback != null) {
                callback.onError(exception);
            }
            transaction.listener.onTransactionError(exception);
        }
    }

    public void cancelTransaction() {
        if (finish()) {
            if (callback != null) {
                callback.onFinish();
            }
            transaction.listener.onTransactionCancel();
        }
    }

    private void show(Step next) {
        currentStep = next;
        step.setValue(next);
    }

    /** Ends the transaction; false when it has already ended. */
    private boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        TransactionRegistry.finish(transaction);
        finishEvent.setValue(Unit.INSTANCE);
        return true;
    }

    @Override
    protected void onCleared() {
        // A transaction whose screens are gone without an outcome counts as cancelled.
        cancelTransaction();
    }
}
