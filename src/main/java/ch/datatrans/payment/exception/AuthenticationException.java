package ch.datatrans.payment.exception;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

/** The payment method could not be verified (card alias, 3-D Secure, wallet app, ...). */
public final class AuthenticationException extends TransactionException {
    public AuthenticationException(Exception cause, PaymentMethodType paymentMethodType, String transactionId) {
        super("Authentication failed.", cause, paymentMethodType, transactionId);
    }
}
