package app.util;

import app.payment.ui.ErrorMessageModel;
import app.payment.ui.ErrorModel;
import app.payment.ui.ErrorWithActionsModel;
import app.payment.ui.RetryErrorModel;
import ch.datatrans.payment.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The error states the payment screens show, each with the actions its buttons run. */
public final class ErrorStateFactory {
    /** An unexpected failure; the action runs when the message is dismissed. */
    public ErrorModel genericError(Function0<Unit> action) {
        return new ErrorMessageModel(R.string.error_title_generic, R.string.error_message_generic, action);
    }

    /** A failed registration of a payment method. */
    public ErrorModel registrationFailed(Function0<Unit> action) {
        return new ErrorMessageModel(R.string.error_title_registration_failed,
                R.string.error_message_registration_failed, action);
    }

    /** A failed payment. */
    public ErrorModel defaultError(Function0<Unit> action) {
        return new ErrorMessageModel(R.string.error_title_payment, R.string.error_message_authorize_failed, action);
    }

    /** No secure connection could be made; the user may try again or give up. */
    public ErrorModel retryableNoSecureConnection(Function0<Unit> retryAction, Function0<Unit> dismissAction) {
        return new ErrorWithActionsModel(R.string.error_title_no_secure_connection,
                R.string.error_message_no_secure_connection, retryAction, dismissAction);
    }

    /** The payment server could not be reached; the user may try again or give up. */
    public ErrorModel retryableConnectionError(Function0<Unit> retryAction, Function0<Unit> dismissAction) {
        return new ErrorWithActionsModel(R.string.error_title_generic, R.string.error_message_connection_retry,
                retryAction, dismissAction);
    }

    /** No secure connection could be made; the action runs when the message is dismissed. */
    public ErrorModel errorNetworkSSLException(Function0<Unit> action) {
        return new ErrorMessageModel(R.string.error_title_no_secure_connection,
                R.string.error_message_no_secure_connection, action);
    }

    /** The payment server could not be reached; the action runs on retry. */
    public ErrorModel errorNetworkRetry(Function0<Unit> action) {
        return new RetryErrorModel(R.string.error_title_generic, R.string.error_message_connection_retry, action);
    }
}
