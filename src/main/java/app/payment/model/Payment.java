/*
 * Holds the core data of one payment as final fields set once by the constructor: an integer
 * amount, a currency code, a merchant identifier, three reference strings and a localized price
 * description. Equality, hashing and the string form all cover every field, so two instances built
 * from the same values behave as one value, for example as map keys.
 */
package app.payment.model;

import java.util.Objects;

public final class Payment {
    public final int amount;
    public final String currencyCode;
    public final String merchantId;
    public final String refno;
    public final String refno2;
    public final String refno3;
    public final String localizedPriceDescription;

    public Payment(int amount, String currencyCode, String merchantId, String refno, String refno2,
            String refno3, String localizedPriceDescription) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.merchantId = merchantId;
        this.refno = refno;
        this.refno2 = refno2;
        this.refno3 = refno3;
        this.localizedPriceDescription = localizedPriceDescription;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Payment))
            return false;
        Payment other = (Payment) obj;
        // Fields are compared in declaration order, and the first difference returns false; string
        // fields use Objects.equals, so null equals null.
        if (amount != other.amount)
            return false;
        if (!Objects.equals(currencyCode, other.currencyCode))
            return false;
        if (!Objects.equals(merchantId, other.merchantId))
            return false;
        if (!Objects.equals(refno, other.refno))
            return false;
        if (!Objects.equals(refno2, other.refno2))
            return false;
        if (!Objects.equals(refno3, other.refno3))
            return false;
        if (!Objects.equals(localizedPriceDescription, other.localizedPriceDescription))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the amount and folds in each field as result = 31 * result + hash. A null
        // refno2 or refno3 contributes 0, while the other four strings are dereferenced directly
        // and must be non-null here.
        int result = amount;
        result = 31 * result + currencyCode.hashCode();
        result = 31 * result + merchantId.hashCode();
        result = 31 * result + refno.hashCode();
        result = 31 * result + (refno2 == null ? 0 : refno2.hashCode());
        result = 31 * result + (refno3 == null ? 0 : refno3.hashCode());
        result = 31 * result + localizedPriceDescription.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Payment(amount=" + amount + ", currencyCode=" + currencyCode + ", merchantId=" + merchantId
                + ", refno=" + refno + ", refno2=" + refno2 + ", refno3=" + refno3
                + ", localizedPriceDescription=" + localizedPriceDescription + ')';
    }
}
