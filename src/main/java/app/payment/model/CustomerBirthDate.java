package app.payment.model;

/** A customer's birth date as the payment server writes it. */
public final class CustomerBirthDate {
    public final String value;

    public CustomerBirthDate(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
