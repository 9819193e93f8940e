package ch.datatrans.payment.paymentmethods;

/** A card as typed in: its type, number, expiry and CVV (empty when the type has none). */
public final class Card {
    public final PaymentMethodType type;
    public final String number;
    public final CardExpiryDate expiryDate;
    public final String cvv;

    public Card(PaymentMethodType type, String number, CardExpiryDate expiryDate, String cvv) {
        this.type = type;
        this.number = number;
        this.expiryDate = expiryDate;
        this.cvv = cvv;
    }

    public final PaymentMethodType getType() {
        return type;
    }

    public final String getNumber() {
        return number;
    }

    public final CardExpiryDate getExpiryDate() {
        return expiryDate;
    }

    public final String getCvv() {
        return cvv;
    }
}
