/*
 * A saved Boncard whose method type is always BONCARD; boncardType is null when the server named
 * no kind or an unknown one.
 */
package ch.datatrans.payment.paymentmethods;

import ch.datatrans.payment.paymentmethods.boncard.BoncardType;

/** A saved Boncard with its kind, when known. */
public final class SavedBoncard extends SavedPaymentMethod {
    public final BoncardType boncardType;

    public SavedBoncard(String alias, BoncardType boncardType) {
        super(PaymentMethodType.BONCARD, alias);
        this.boncardType = boncardType;
    }

    public final BoncardType getBoncardType() {
        return boncardType;
    }
}
