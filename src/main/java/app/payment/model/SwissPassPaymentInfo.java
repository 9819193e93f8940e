/*
 * Holds a SwissPass card number and zip code as final strings, with equality, hashing and the
 * string form derived from both, so instances act as plain values.
 */
package app.payment.model;

import java.util.Objects;

/**
 * SwissPass information data object
 *
 * @property swissPassCardNumber The SwissPass Card number
 * @property swissPassZipCode The SwissPass Zip Code
 */
public final class SwissPassPaymentInfo {

    public final String swissPassCardNumber;
    public final String swissPassZipCode;

    static {
        new Companion();
    }

    public SwissPassPaymentInfo(String swissPassCardNumber,
                                String swissPassZipCode) {
        this.swissPassCardNumber = swissPassCardNumber;
        this.swissPassZipCode = swissPassZipCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SwissPassPaymentInfo))
            return false;
        SwissPassPaymentInfo other = (SwissPassPaymentInfo) obj;
        // Objects.equals treats two null card numbers or two null zip codes as equal.
        if (!Objects.equals(swissPassCardNumber, other.swissPassCardNumber))
            return false;
        if (!Objects.equals(swissPassZipCode, other.swissPassZipCode))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is 31 times the card number's hash plus the zip code's hash, so "a" and "b"
        // give 97 * 31 + 98 = 3105. Both fields are dereferenced, so they must be non-null here.
        int result = swissPassCardNumber.hashCode();
        result = 31 * result + swissPassZipCode.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SwissPassPaymentInfo(swissPassCardNumber=" + swissPassCardNumber + ", swissPassZipCode=" + swissPassZipCode + ')';
    }

    public static final class Companion {
    }
}
