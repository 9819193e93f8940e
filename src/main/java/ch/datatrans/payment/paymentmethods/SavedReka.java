/*
 * A saved Reka card: a SavedCard fixed to REKA with no card holder.
 */
package ch.datatrans.payment.paymentmethods;

/** A saved Reka card. */
public final class SavedReka extends SavedCard {
    public SavedReka(String alias, CardExpiryDate cardExpiryDate, String maskedCardNumber) {
        super(PaymentMethodType.REKA, alias, cardExpiryDate, maskedCardNumber, null);
    }
}
