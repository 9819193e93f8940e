/*
 * Immutable wrapper around one transaction id, set once in the constructor.
 */
package app.payment.result;

public final class TransactionRef {
    public final String transactionId;

    public TransactionRef(String transactionId) {
        this.transactionId = transactionId;
    }
}
