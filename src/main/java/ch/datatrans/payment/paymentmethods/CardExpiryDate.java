package ch.datatrans.payment.paymentmethods;

import java.util.Locale;

/** Expiry of a card: month 1 to 12 and a two-digit year, e.g. 7 and 25 for 07/25. */
public final class CardExpiryDate {
    public final int month;
    public final int year;

    public CardExpiryDate(int month, int year) {
        this.month = month;
        this.year = year;
    }

    public final int getMonth() {
        return month;
    }

    public final int getYear() {
        return year;
    }

    /** The month with two digits, e.g. "07". */
    public final String getFormattedMonth() {
        return String.format(Locale.US, "%02d", month);
    }

    /** The last two digits of the year, e.g. "25". */
    public final String getFormattedYear() {
        return String.format(Locale.US, "%02d", year % 100);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CardExpiryDate && ((CardExpiryDate) other).month == month
                && ((CardExpiryDate) other).year == year;
    }

    @Override
    public int hashCode() {
        return month * 31 + year;
    }
}
