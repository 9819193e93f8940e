package ch.datatrans.payment.paymentmethods;

import android.content.Context;

/** A saved card: the alias with the masked number, expiry and card holder it was saved with. */
public class SavedCard extends SavedPaymentMethod {
    public final CardExpiryDate cardExpiryDate;
    public final String maskedCardNumber;
    public final String cardholder;

    public SavedCard(PaymentMethodType type, String alias, CardExpiryDate cardExpiryDate, String maskedCardNumber,
            String cardholder) {
        super(type, alias);
        this.cardExpiryDate = cardExpiryDate;
        this.maskedCardNumber = maskedCardNumber;
        this.cardholder = cardholder;
    }

    public final CardExpiryDate getCardExpiryDate() {
        return cardExpiryDate;
    }

    public final String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public final String getCardholder() {
        return cardholder;
    }

    /** The type and the last four digits, e.g. "Visa •••• 1111". */
    @Override
    public String getDisplayTitle(Context context) {
        String title = super.getDisplayTitle(context);
        if (maskedCardNumber == null || maskedCardNumber.length() < 4) {
            return title;
        }
        return title + " \u2022\u2022\u2022\u2022 " + maskedCardNumber.substring(maskedCardNumber.length() - 4);
    }
}
