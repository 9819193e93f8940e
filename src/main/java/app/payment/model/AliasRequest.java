package app.payment.model;

/**
 * Immutable value type; equals, hashCode and toString all cover the same five fields, so a new
 * field has to be added to all three.
 */
public final class AliasRequest {

    public final String merchantId;

    public final String currencyCode;

    public final String refno;

    public final String refno2;

    public final String refno3;

    /**
     * merchantId, currencyCode and refno are each passed to i_2.d along with their own name.
     * refno2 and refno3 are not, and may be null.
     */
    public AliasRequest(String merchantId, String currencyCode, String refno, String refno2, String refno3) {
        i.p.c.i_2.d(merchantId, "merchantId");
        i.p.c.i_2.d(currencyCode, "currencyCode");
        i.p.c.i_2.d(refno, "refno");
        this.merchantId = merchantId;
        this.currencyCode = currencyCode;
        this.refno = refno;
        this.refno2 = refno2;
        this.refno3 = refno3;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AliasRequest)) {
            return false;
        }
        AliasRequest other2 = (AliasRequest) other;
        if (!i.p.c.i_2.a(this.merchantId, other2.merchantId)) {
            return false;
        }
        if (!i.p.c.i_2.a(this.currencyCode, other2.currencyCode)) {
            return false;
        }
        if (!i.p.c.i_2.a(this.refno, other2.refno)) {
            return false;
        }
        if (!i.p.c.i_2.a(this.refno2, other2.refno2)) {
            return false;
        }
        return i.p.c.i_2.a(this.refno3, other2.refno3);
    }

    @Override
    public int hashCode() {
        // Reads merchantId without a null check, and likewise currencyCode and refno below. The
        // optional refno2 and refno3 add 0 when null.
        int result = this.merchantId.hashCode();
        return (((((((result * 31) + this.currencyCode.hashCode()) * 31) + this.refno.hashCode()) * 31) + (this.refno2 == null ? 0 : this.refno2.hashCode())) * 31) + (this.refno3 != null ? this.refno3.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AliasRequest(" + "merchantId=" + this.merchantId + ", " + "currencyCode=" + this.currencyCode + ", " + "refno=" + this.refno + ", " + "refno2=" + this.refno2 + ", " + "refno3=" + this.refno3 + ')';
    }
}
