package ch.datatrans.payment.api;

import java.util.UUID;

import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;

/**
 * A payment to run: the mobile token under which the payment server holds the transaction, and
 * optionally the saved method to pay with, which skips the method selection.
 */
public final class Transaction {
    /** Identifies this transaction within the app while its screens run. */
    public final String id = UUID.randomUUID().toString();
    public final String mobileToken;
    public final SavedPaymentMethod savedPaymentMethod;
    public TransactionListener listener;
    public TransactionOptions options = new TransactionOptions();

    public Transaction(String mobileToken) {
        this(mobileToken, null);
    }

    public Transaction(String mobileToken, SavedPaymentMethod savedPaymentMethod) {
        this.mobileToken = mobileToken;
        this.savedPaymentMethod = savedPaymentMethod;
    }

    public final void setListener(TransactionListener listener) {
        this.listener = listener;
    }

    public final void setOptions(TransactionOptions options) {
        this.options = options;
    }
}
