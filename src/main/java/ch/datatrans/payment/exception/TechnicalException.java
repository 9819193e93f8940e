package ch.datatrans.payment.exception;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

/** A failure of the payment flow itself rather than of the payment. */
public final class TechnicalException extends TransactionException {
    public TechnicalException(String message, Throwable cause, PaymentMethodType paymentMethodType,
            String transactionId) {
        super(message, cause, paymentMethodType, transactionId);
    }
}
