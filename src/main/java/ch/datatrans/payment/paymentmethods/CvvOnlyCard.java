package ch.datatrans.payment.paymentmethods;

/** A saved card of which only the CVV is asked again. */
public final class CvvOnlyCard {
    public final PaymentMethodType type;
    public final String alias;
    public final CardExpiryDate expiryDate;

    public CvvOnlyCard(PaymentMethodType type, String alias, CardExpiryDate expiryDate) {
        this.type = type;
        this.alias = alias;
        this.expiryDate = expiryDate;
    }

    public final CardExpiryDate getExpiryDate() {
        return expiryDate;
    }
}
