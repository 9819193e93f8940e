package ch.datatrans.payment.exception;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

/** The payment server refused or failed to authorize the payment. */
public final class AuthorizationException extends TransactionException {
    public AuthorizationException(Exception cause, PaymentMethodType paymentMethodType, String transactionId) {
        super("Authorization failed.", cause, paymentMethodType, transactionId);
    }
}
