/*
 * Holds the five reference values of an alias request as an immutable value object. The
 * constructor rejects null for the first three strings, and equals, hashCode and toString all
 * cover the same five fields in declaration order, so two requests built from equal strings are
 * interchangeable as map keys or set members.
 */
package app.payment.model;

import kotlin.jvm.internal.Intrinsics;

public final class AliasRequest {

    public final String merchantId;

    public final String currencyCode;

    public final String refno;

    public final String refno2;

    public final String refno3;

    /**
     * merchantId, currencyCode and refno are each passed to Intrinsics.checkNotNullParameter along with their own name.
     * refno2 and refno3 are not, and may be null.
     */
    public AliasRequest(String merchantId, String currencyCode, String refno, String refno2, String refno3) {
        Intrinsics.checkNotNullParameter(merchantId, "merchantId");
        Intrinsics.checkNotNullParameter(currencyCode, "currencyCode");
        Intrinsics.checkNotNullParameter(refno, "refno");
        this.merchantId = merchantId;
        this.currencyCode = currencyCode;
        this.refno = refno;
        this.refno2 = refno2;
        this.refno3 = refno3;
    }

    @Override
    public boolean equals(Object other) {
        // Compares the fields in declaration order with Intrinsics.areEqual, which treats two
        // nulls as equal, so a null refno2 matches only another null refno2.
        if (this == other) {
            return true;
        }
        if (!(other instanceof AliasRequest)) {
            return false;
        }
        AliasRequest other2 = (AliasRequest) other;
        if (!Intrinsics.areEqual(this.merchantId, other2.merchantId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.currencyCode, other2.currencyCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.refno, other2.refno)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.refno2, other2.refno2)) {
            return false;
        }
        return Intrinsics.areEqual(this.refno3, other2.refno3);
    }

    @Override
    public int hashCode() {
        // Calls hashCode on the three required fields without null checks, relying on the
        // constructor for them; a null refno2 or refno3 adds 0 before the next multiply by 31.
        int result = this.merchantId.hashCode();
        return (((((((result * 31) + this.currencyCode.hashCode()) * 31) + this.refno.hashCode()) * 31) + (this.refno2 == null ? 0 : this.refno2.hashCode())) * 31) + (this.refno3 != null ? this.refno3.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AliasRequest(" + "merchantId=" + this.merchantId + ", " + "currencyCode=" + this.currencyCode + ", " + "refno=" + this.refno + ", " + "refno2=" + this.refno2 + ", " + "refno3=" + this.refno3 + ')';
    }
}
