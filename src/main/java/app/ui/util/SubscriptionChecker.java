package app.ui.util;

import java.util.Calendar;
import java.util.Date;

import app.payment.alias.model.PaymentAlias;
import app.payment.alias.model.PaymentAliasExtended;

/**
 * Tells whether a saved payment method can still be used. A card alias carries its expiry month
 * (position) and year (rank, two or four digits) and stays valid through the last day of that
 * month; aliases without an expiry are always valid.
 */
public final class SubscriptionChecker {

    private SubscriptionChecker() {
    }

    public static boolean isValidAt(Date date, PaymentAlias alias) {
        if (!(alias instanceof PaymentAliasExtended)) {
            return true;
        }
        PaymentAliasExtended card = (PaymentAliasExtended) alias;
        int month = card.position;
        int year = card.rank;
        if (month < 1 || month > 12 || year <= 0) {
            return true;
        }
        if (year < 100) {
            year += 2000;
        }
        Calendar firstDayAfter = Calendar.getInstance();
        firstDayAfter.clear();
        // month is 1-based, so this is the first day of the month after the expiry month
        firstDayAfter.set(year, month, 1);
        return date.before(firstDayAfter.getTime());
    }
}
