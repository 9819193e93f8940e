package app.payment.carddetails;

import app.ui.util.StringHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * A data class holding the CVV code of a payment card.
 *
 * @property cvv The CVV string
 * @property cvvLength The number of digits in a complete CVV
 */
public final class CreditCardCvvModel {
    public String cvv;
    public int cvvLength;

    /**
     * @param cvv The CVV string
     * @param cvvLength The number of digits in a complete CVV
     * @param defaults Bit mask of arguments that take their default value; bit 2 makes cvvLength 3
     */
    public CreditCardCvvModel(String cvv, int cvvLength, int defaults) {
        // Only bit 2 of defaults is read. When it is set, the cvvLength argument is ignored and 3
        // is used, e.g. defaults 2 with cvvLength 4 gives 3.
        int length = (defaults & 2) != 0 ? 3 : cvvLength;
        this.cvv = cvv;
        this.cvvLength = length;
    }

    public final void setCvv(String cvv) {
        this.cvv = cvv;
    }

    /**
     * @return true when the provided CVV has the correct length
     */
    public final boolean isCvvComplete() {
        // Completeness needs an exact length match, so a CVV longer than cvvLength also counts as
        // incomplete. A null cvv throws here.
        return cvv.length() == cvvLength;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CreditCardCvvModel)) {
            return false;
        }
        CreditCardCvvModel model = (CreditCardCvvModel) other;
        if (!Intrinsics.areEqual(cvv, model.cvv)) {
            return false;
        }
        return cvvLength == model.cvvLength;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal models get equal hashes.
        return cvv.hashCode() * 31 + cvvLength;
    }

    @Override
    public String toString() {
        return StringHelper.newBuilder("CreditCardCVVModel(cvv=").append(cvv).append(", cvvLength=").append(cvvLength).append(')').toString();
    }
}
