package ch.datatrans.payment.exception;

/** Wraps what the transaction listener itself threw from onTransactionSuccess. */
public final class TransactionListenerOnSuccessException extends RuntimeException {
    public TransactionListenerOnSuccessException(Throwable cause) {
        super(cause);
    }
}
