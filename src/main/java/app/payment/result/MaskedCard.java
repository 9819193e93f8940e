/*
 * Immutable value holding a card alias with its masked card number and card type, all fixed at
 * construction.
 */
package app.payment.result;

public final class MaskedCard {
    public final String alias;
    public final String maskedCardNo;
    public final String cardType;

    public MaskedCard(String alias, String maskedCardNo, String cardType) {
        this.alias = alias;
        this.maskedCardNo = maskedCardNo;
        this.cardType = cardType;
    }
}
