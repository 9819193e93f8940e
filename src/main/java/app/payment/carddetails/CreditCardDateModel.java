package app.payment.carddetails;

import i.p.c.i_2;
import i.u.l_2;

/**
 * Holds the expiry as MMYY text. An empty string is allowed: it has no month, no year and is not
 * valid.
 */
public final class CreditCardDateModel {

    /**
     * Format: MMYY
     */
    public String date;

    public CreditCardDateModel(String date) {
        i_2.d(date, "date");
        this.date = date;
    }

    public final void setDate(String date) {
        i_2.d(date, "<set-?>");
        this.date = date;
    }

    /**
     * Get the month portion of the date, or null.
     */
    public final Integer getMonth() {
        // A month is read as soon as two characters exist, so three-character input has a month
        // but no year.
        if (date.length() >= 2) {
            return l_2.b(i.u.q.z(date, 2));
        }
        return null;
    }

    /**
     * Get the year portion of the date, or null.
     */
    public final Integer getYear() {
        // The year is read only from complete four-character input.
        if (date.length() == 4) {
            return l_2.b(i.u.q.A(date, 2));
        }
        return null;
    }

    /**
     * True, if complete and valid date is entered.
     */
    public final boolean isValid() {
        // Any length other than 4 is invalid, even if a month can be read.
        if (date.length() == 4) {
            Number month = getMonth();
            if ((month == null ? false : 1 <= month.intValue() && month.intValue() < 13)) {
                Number year = getYear();
                // Accepts months 1 to 12 and two-digit years 21 to 99.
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
        if (!i_2.a(date, other.date)) {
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
