/*
 * Runs one MELRIVEL payment or registration for a captured request and reports how it ends. The
 * constructor chooses the flow: with no pendingPayment it launches a payment request, otherwise a
 * registration request. The SDK result arrives in onResultAvailable, which maps success, error,
 * not-installed and other codes onto the streams the fragment observes. Failures become an error
 * model in resultLiveData. Its action, when run, clears that model and emits errorEvent.
 */
package app.melrivel.flow;

import app.util.AppServices;
import app.util.CommonUtilsKt;
import app.util.ErrorStateFactory;
import app.net.SingleLiveEvent;
import app.payment.model.PaymentRequest;
import app.payment.ui.ErrorMessageModel;
import app.payment.ui.ErrorModel;

import ch.datatrans.payment.exception.AuthenticationException;
import ch.datatrans.payment.exception.BackendException;
import ch.datatrans.payment.exception.TechnicalException;
import ch.datatrans.payment.exception.TransactionException;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.melrivel.payment.sdk.MelrivelPayResult;
import ch.melrivel.payment.sdk.MelrivelPayResultHandler;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Drives one MELRIVEL SDK call and turns its result into one-shot events. resultLiveData holds the
 * error to show, or null when none is shown.
 */
public final class MelrivelPaymentViewModel extends ViewModel implements MelrivelPayResultHandler {
    /**
     * Captured once. pendingPayment decides payment versus registration here, in reportError and
     * in onResultAvailable.
     */
    public final PaymentRequest transactionModel;
    public final MutableLiveData<ErrorModel> resultLiveData = new MutableLiveData<>();
    /**
     * The fragment passes these strings to the SDK's payWithCode and registerForUOF.
     */
    public final SingleLiveEvent<String> payWithCodeEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<String> uofRegistrationEvent = new SingleLiveEvent<>();
    /**
     * The Unit events are emitted with setValue(null), so only the emission itself carries
     * meaning.
     */
    public final SingleLiveEvent<Unit> successEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Unit> cancelEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Unit> completionEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<TransactionException> errorEvent = new SingleLiveEvent<>();

    public MelrivelPaymentViewModel(PaymentRequest transactionModel) {
        Intrinsics.checkNotNullParameter(transactionModel, "transactionModel");
        this.transactionModel = transactionModel;
        // For example, pendingPayment null launches startPaymentRequest, and any non-null
        // pendingPayment launches startRegistrationRequest. Either way the request is scheduled as
        // soon as the model is built.
        if (this.transactionModel.pendingPayment == null) {
            launchSafe(continuation -> StartPaymentContinuationKt.startPaymentRequest(this, continuation));
        } else {
            launchSafe(continuation -> StartRegistrationContinuationKt.startRegistrationRequest(this, continuation));
        }
    }

    /**
     * Does not emit errorEvent directly. It shows an error model whose action is the local
     * ErrorReporter, and errorEvent fires only when that action runs.
     */
    public final void reportError(final Exception exception) {
        // Clears the shown error and forwards the failure as a transaction exception.
        final class ErrorReporter extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                MelrivelPaymentViewModel.this.resultLiveData.setValue(null);
                BackendException backendException = null;
                if (exception instanceof BackendException) {
                    backendException = (BackendException) exception;
                }
                String transactionId;
                // For example, a BackendException that carries a transaction id keeps that id. Any
                // other exception, or a backend one whose id is null, falls back to the request's
                // orderNumber.
                if (backendException == null || (transactionId = backendException.getTransactionId()) == null) {
                    transactionId = MelrivelPaymentViewModel.this.transactionModel.orderNumber;
                }
                // Technical failures pass through unchanged, and everything else is wrapped as a
                // MELRIVEL authentication failure.
                MelrivelPaymentViewModel.this.errorEvent.setValue(exception instanceof TechnicalException ? (TransactionException) exception
                        : new AuthenticationException(exception, PaymentMethodType.MELRIVEL, transactionId));
                return Unit.INSTANCE;
            }

            ErrorReporter() {
                super(0);
            }
        }
        ErrorReporter errorReporter = new ErrorReporter();
        ErrorModel errorModel;
        // A registration (pendingPayment set) gets the registration-failed model, and a payment
        // gets the default error. Both use the same reporter as their action.
        if (this.transactionModel.pendingPayment != null) {
            AppServices appServices = AppServices.INSTANCE;
            errorModel = AppServices.errorStateFactory.registrationFailed(errorReporter);
        } else {
            AppServices appServices = AppServices.INSTANCE;
            errorModel = AppServices.errorStateFactory.defaultError(errorReporter);
        }
        // The model replaces any error already shown.
        this.resultLiveData.setValue(errorModel);
    }

    /**
     * Used only for handling a registration success in onResultAvailable.
     */
    public final void launchForced(Function1<? super Continuation<? super Unit>, ? extends Object> block) {
        // Same as launchSafe, except that the flag passed to startNetworkingRequest is true.
        CommonUtilsKt.startAsyncWithDefaults(CommonUtilsKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> StartNetworkingContinuationKt.startNetworkingRequest(this, block, true, continuation));
    }

    /**
     * Runs block through startNetworkingRequest with the flag false in this view model's scope.
     * The constructor uses it for the initial request.
     */
    public final void launchSafe(Function1<? super Continuation<? super Unit>, ? extends Object> block) {
        CommonUtilsKt.startAsyncWithDefaults(CommonUtilsKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> StartNetworkingContinuationKt.startNetworkingRequest(this, block, false, continuation));
    }

    @Override
    public void onResultAvailable(MelrivelPayResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // Switches on the enum constant. The ordinal appears only in the message for unlisted
        // results.
        switch (result) {
            case TW_B_SUCCESS:
                // A payment success completes at once through successEvent. A registration success
                // first runs handleMELRIVELSuccess through launchForced.
                if (this.transactionModel.pendingPayment == null) {
                    this.successEvent.setValue(null);
                    return;
                } else {
                    launchForced(continuation -> HandleMelrivelSuccessContinuationKt.handleMELRIVELSuccess(this, continuation));
                    return;
                }
            case TW_B_ERROR:
                // An SDK error result becomes a cancel and does not touch resultLiveData.
                this.cancelEvent.setValue(null);
                return;
            case TW_B_APP_NOT_INSTALLED:
                MutableLiveData<ErrorModel> resultData = this.resultLiveData;
                AppServices appServices = AppServices.INSTANCE;
                ErrorStateFactory errorStateFactory = AppServices.errorStateFactory;
                MelrivelNotInstalledAction dismissAction = new MelrivelNotInstalledAction(this);
                Intrinsics.checkNotNullParameter(dismissAction, "dismissAction");
                // Dismissing this message clears it first and then emits
                // MELRIVELNotInstalledException.
                resultData.setValue(new ErrorMessageModel(ch.datatrans.payment.R.string.error_title_generic,
                        ch.datatrans.payment.R.string.error_message_melrivel_not_installed, dismissAction));
                return;
            default:
                // For example, an unlisted result with ordinal 7 reports "Invalid MELRIVEL error.
                // Error code: 7" as a TechnicalException. When the reporter runs, that exception
                // is emitted as it is, without the authentication wrapper.
                reportError(new TechnicalException("Invalid MELRIVEL error. Error code: " + result.ordinal(), null, PaymentMethodType.MELRIVEL, this.transactionModel.orderNumber));
                return;
        }
    }
}
