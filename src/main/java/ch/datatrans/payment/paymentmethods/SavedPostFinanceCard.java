package ch.datatrans.payment.paymentmethods;

/** A saved PostFinance card; it may have no expiry date. */
public final class SavedPostFinanceCard extends SavedCard {
    public SavedPostFinanceCard(String alias, CardExpiryDate cardExpiryDate, String maskedCardNumber) {
        super(PaymentMethodType.POST_FINANCE_CARD, alias, cardExpiryDate, maskedCardNumber, null);
    }
}
