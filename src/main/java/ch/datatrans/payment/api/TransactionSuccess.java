package ch.datatrans.payment.api;

import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.datatrans.payment.paymentmethods.SavedPaymentMethod;

/** The outcome of a successful transaction. */
public final class TransactionSuccess {
    public final String transactionId;
    public final PaymentMethodType paymentMethodType;
    /** The method used, when it was saved (or was a saved one); null otherwise. */
    public final SavedPaymentMethod savedPaymentMethod;

    public TransactionSuccess(String transactionId, PaymentMethodType paymentMethodType,
            SavedPaymentMethod savedPaymentMethod) {
        this.transactionId = transactionId;
        this.paymentMethodType = paymentMethodType;
        this.savedPaymentMethod = savedPaymentMethod;
    }

    public final String getTransactionId() {
        return transactionId;
    }

    public final PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    public final SavedPaymentMethod getSavedPaymentMethod() {
        return savedPaymentMethod;
    }
}
