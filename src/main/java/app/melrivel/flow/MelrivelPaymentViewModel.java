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

import d.p.b0;
import d.p.t;

import i.k_2;
import i.n.d_2;
import i.p.b.a_2;
import i.p.b.l_2;
import i.p.c.i_2;
import i.p.c.j_2;

/**
 * Drives one MELRIVEL SDK call and turns its result into one-shot events. resultLiveData holds the
 * error to show, or null when none is shown.
 */
public final class MelrivelPaymentViewModel extends b0 implements MelrivelPayResultHandler {
    public final PaymentRequest transactionModel;
    public final t<ErrorModel> resultLiveData = new t<>();
    public final SingleLiveEvent<String> payWithCodeEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<String> uofRegistrationEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<k_2> successEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<k_2> cancelEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<k_2> completionEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<TransactionException> errorEvent = new SingleLiveEvent<>();

    public MelrivelPaymentViewModel(PaymentRequest transactionModel) {
        i_2.d(transactionModel, "transactionModel");
        this.transactionModel = transactionModel;
        // Work starts as soon as the view model is created: with no pending payment it pays,
        // otherwise it registers.
        if (this.transactionModel.pendingPayment == null) {
            launchSafe(new StartPaymentContinuation(this, null));
        } else {
            launchSafe(new StartRegistrationContinuation(this, null));
        }
    }

    public final void reportError(final Exception exception) {
        // Clears the shown error and forwards the failure as a transaction exception.
        final class ErrorReporter extends j_2 implements a_2 {
            @Override
            public Object invoke() {
                // The shown error is cleared before the failure is forwarded, so it does not stay
                // up.
                MelrivelPaymentViewModel.this.resultLiveData.i(null);
                BackendException backendException = null;
                if (exception instanceof BackendException) {
                    backendException = (BackendException) exception;
                }
                String transactionId;
                // Uses the backend transaction id when there is one. Otherwise it falls back to
                // the order number, for example for a non-BackendException or a null id.
                if (backendException == null || (transactionId = backendException.getTransactionId$lib_release()) == null) {
                    transactionId = MelrivelPaymentViewModel.this.transactionModel.orderNumber;
                }
                // Technical failures pass through unchanged, and everything else is wrapped as a
                // MELRIVEL authentication failure.
                MelrivelPaymentViewModel.this.errorEvent.i(exception instanceof TechnicalException ? (TransactionException) exception
                        : new AuthenticationException(exception, PaymentMethodType.MELRIVEL, transactionId));
                return k_2.a;
            }

            ErrorReporter() {
                super(0);
            }
        }
        ErrorReporter errorReporter = new ErrorReporter();
        ErrorModel errorModel;
        // The reporter is not run here. It is handed to the chosen error model and runs only when
        // that model invokes it.
        if (this.transactionModel.errorConfig != null) {
            AppServices appServices = AppServices.INSTANCE;
            errorModel = AppServices.errorStateFactory.configuredError(errorReporter);
        } else {
            AppServices appServices = AppServices.INSTANCE;
            errorModel = AppServices.errorStateFactory.defaultError(errorReporter);
        }
        this.resultLiveData.i(errorModel);
    }

    public final void launchForced(l_2<? super d_2<? super k_2>, ? extends Object> block) {
        // Same as launchSafe, except that the flag passed to StartNetworkingContinuation is true.
        CommonUtilsKt.launch(CommonUtilsKt.getViewModelScope(this), null, null, new StartNetworkingContinuation(block, this, true, null), 3, null);
    }

    public final void launchSafe(l_2<? super d_2<? super k_2>, ? extends Object> block) {
        CommonUtilsKt.launch(CommonUtilsKt.getViewModelScope(this), null, null, new StartNetworkingContinuation(block, this, false, null), 3, null);
    }

    @Override
    public void onResultAvailable(MelrivelPayResult result) {
        i_2.d(result, "result");
        switch (result) {
            case TW_B_SUCCESS:
                // With no pending payment, the fragment completes the transaction. With one, the
                // follow-up runs here through launchForced.
                if (this.transactionModel.pendingPayment == null) {
                    this.successEvent.i(null);
                    return;
                } else {
                    launchForced(new HandleMelrivelSuccessContinuation(this, null));
                    return;
                }
            case TW_B_ERROR:
                // An SDK error is reported as a cancel, not as a failure.
                this.cancelEvent.i(null);
                return;
            case TW_B_APP_NOT_INSTALLED:
                t<ErrorModel> resultData = this.resultLiveData;
                AppServices appServices = AppServices.INSTANCE;
                ErrorStateFactory errorStateFactory = AppServices.errorStateFactory;
                MelrivelNotInstalledAction dismissAction = new MelrivelNotInstalledAction(this);
                i_2.d(dismissAction, "dismissAction");
                // Dismissing this message clears it first and then emits
                // MELRIVELNotInstalledException.
                resultData.i(new ErrorMessageModel(ch.datatrans.payment.R.string.error_title_generic,
                        ch.datatrans.payment.R.string.error_message_melrivel_not_installed, dismissAction));
                return;
            default:
                // The code is the enum ordinal, so it follows the SDK's declaration order; ordinal
                // 5 gives "Error code: 5".
                reportError(new TechnicalException("Invalid MELRIVEL error. Error code: " + result.ordinal(), null, PaymentMethodType.MELRIVEL, this.transactionModel.orderNumber));
                return;
        }
    }
}
