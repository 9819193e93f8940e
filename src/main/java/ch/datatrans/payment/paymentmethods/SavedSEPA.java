package ch.datatrans.payment.paymentmethods;

/** A saved SEPA direct debit with the code of its bank. */
public final class SavedSEPA extends SavedPaymentMethod {
    public final String bankCode;

    public SavedSEPA(String alias, String bankCode) {
        super(PaymentMethodType.SEPA, alias);
        this.bankCode = bankCode;
    }

    public final String getBankCode() {
        return bankCode;
    }
}
