/*
 * Holds a card expiry date as an MMYY string and derives the month, the year and whether the date
 * is valid from that string on each call. Equality, hashing and the text form depend only on the
 * string.
 */
package app.payment.carddetails;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CreditCardDateModel {

    /**
     * Format: MMYY
     */
    public String date;

    public CreditCardDateModel(String date) {
        Intrinsics.checkNotNullParameter(date, "date");
        this.date = date;
    }

    public final void setDate(String date) {
        Intrinsics.checkNotNullParameter(date, "<set-?>");
        this.date = date;
    }

    /**
     * Get the month portion of the date, or null.
     */
    public final Integer getMonth() {
        // The month is parsed from the first two characters as soon as two exist, so "1" gives
        // null, "05" gives 5 and "ab" gives null.
        if (date.length() >= 2) {
            return StringsKt.toIntOrNull(StringsKt.take(date, 2));
        }
        return null;
    }

    /**
     * Get the year portion of the date, or null.
     */
    public final Integer getYear() {
        // The year needs all four characters: "0526" gives 26, while "052" gives null.
        if (date.length() == 4) {
            return StringsKt.toIntOrNull(StringsKt.takeLast(date, 2));
        }
        return null;
    }

    /**
     * True, if complete and valid date is entered.
     */
    public final boolean isValid() {
        if (date.length() == 4) {
            Number month = getMonth();
            // The month must be 1 to 12 and the year 21 to 99. So "1226" is valid, "1326" fails on
            // the month and "0520" fails on the year.
            if ((month == null ? false : 1 <= month.intValue() && month.intValue() < 13)) {
                Number year = getYear();
                if ((year == null ? false : 21 <= year.intValue() && year.intValue() < 100)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CreditCardDateModel)) {
            return false;
        }
        CreditCardDateModel other = (CreditCardDateModel) o;
        if (!Intrinsics.areEqual(date, other.date)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public String toString() {
        return "CreditCardDateModel(date=" + date + ')';
    }
}
