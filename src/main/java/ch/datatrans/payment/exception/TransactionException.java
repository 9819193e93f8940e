package ch.datatrans.payment.exception;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;

/**
 * Base of every failure reported to a transaction's listener. It names the payment method and the
 * transaction the failure belongs to, either of which may be unknown (null).
 */
public abstract class TransactionException extends Exception {
    public final PaymentMethodType paymentMethodType;
    public final String transactionId;

    protected TransactionException(String message, Throwable cause, PaymentMethodType paymentMethodType,
            String transactionId) {
        super(message, cause);
        this.paymentMethodType = paymentMethodType;
        this.transactionId = transactionId;
    }

    public final PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    public final String getTransactionId() {
        return transactionId;
    }
}
