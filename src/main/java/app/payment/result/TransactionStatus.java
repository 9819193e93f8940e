/*
 * Immutable result that pairs a success flag with the transaction id it refers to.
 */
package app.payment.result;

public final class TransactionStatus {
    public final boolean success;
    public final String transactionId;

    public TransactionStatus(boolean success, String transactionId) {
        this.success = success;
        this.transactionId = transactionId;
    }
}
