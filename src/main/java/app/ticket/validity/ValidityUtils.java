/*
 * Static date tests against a ValidityPeriod, where -1 marks an open bound; truncateToDay is the
 * midnight normaliser, using the default time zone, that these tests and ValidityPeriod's Date
 * constructor rely on.
 */
package app.ticket.validity;

import java.util.Calendar;
import java.util.Date;

public class ValidityUtils {

    public static boolean isOnEndDay(Date date, ValidityPeriod period) {
        if(-1 != period.endTime) {
            Date endDate = truncateToDay(period.getEndDate());
            // Same-day test: both sides are truncated, so any time on the end day matches.
            return truncateToDay(date).equals(endDate);
        }
        return false;
    }

    public static boolean isOnStartDay(Date date, ValidityPeriod period) {
        if(-1 != period.startTime) {
            Date startDate = truncateToDay(period.getStartDate());
            return truncateToDay(date).equals(startDate);
        }
        return false;
    }

    public static boolean isAfterEnd(Date date, ValidityPeriod period) {
        if(-1 != period.endTime) {
            // Compares raw instants, so with a midnight end any later time on the end day already
            // counts as after the end.
            return date.after(period.getEndDate());
        }
        return false;
    }

    public static boolean isAfterStart(Date date, ValidityPeriod period) {
        if(-1 != period.startTime) {
            Date startDate = truncateToDay(period.getStartDate());
            // Only a strictly later day counts, so the start day itself is not after the start; an
            // open start counts as already passed.
            return truncateToDay(date).after(startDate);
        }
        return true;
    }

    public static boolean isBeforeEnd(Date date, ValidityPeriod period) {
        if(-1 != period.endTime) {
            return date.before(period.getEndDate());
        }
        return true;
    }

    public static boolean isBeforeStart(Date date, ValidityPeriod period) {
        if(-1 != period.startTime) {
            return date.before(period.getStartDate());
        }
        return false;
    }

    public static Date truncateToDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
