/*
 * Tests ValidityPeriod and ValidityUtils. The constructor cuts both dates to a day boundary, and
 * open or inverted periods report -1 for their length. The start is compared by calendar day and
 * the end by exact time. The helper at() always uses minute 30, so no test time lies on an hour
 * boundary.
 */
package app.ticket.validity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ValidityPeriodTest {

    private static Date at(int year, int month, int day, int hour) {
        // Minute 30 keeps every time off a day boundary, so any cutting by the constructor is
        // visible in the results.
        return new GregorianCalendar(year, month - 1, day, hour, 30).getTime();
    }

    @Test
    public void datesAreCutToTheDayAndOpenOrInvertedPeriodsHaveNoLength() {
        // Start and end are given at 18:30 and 06:30.
        ValidityPeriod period = new ValidityPeriod(at(2030, 3, 1, 18), at(2030, 3, 11, 6));
        // The period equals one built from other hours on the same days, so the constructor
        // replaces the time of day on both sides.
        assertEquals(new ValidityPeriod(at(2030, 3, 1, 0), at(2030, 3, 11, 23)), period);
        // From the 1st to the 11th is 10 days.
        assertEquals(10, period.getDurationDays());
        assertFalse(period.isExpired());

        ValidityPeriod openEnd = new ValidityPeriod(at(2030, 3, 1, 0), null);
        assertTrue(openEnd.isOpenEnded());
        // With no end date the period has no day count and reports -1.
        assertEquals(-1, openEnd.getDurationDays());
        // An open-ended period is never expired.
        assertFalse(openEnd.isExpired());

        ValidityPeriod inverted = new ValidityPeriod(at(2030, 3, 11, 0), at(2030, 3, 1, 0));
        // An end before the start gives -1 milliseconds instead of a negative length, and such a
        // period counts as expired.
        assertEquals(-1, inverted.getDurationMillis());
        assertTrue(inverted.isExpired());
    }

    @Test
    public void startIsComparedByDayAndEndByExactTime() {
        ValidityPeriod period = new ValidityPeriod(at(2030, 3, 1, 0), at(2030, 3, 11, 0));

        // later on the start day is not after the start, but later on the end day is after the end
        assertFalse(ValidityUtils.isAfterStart(at(2030, 3, 1, 20), period));
        assertTrue(ValidityUtils.isOnStartDay(at(2030, 3, 1, 20), period));
        assertTrue(ValidityUtils.isAfterEnd(at(2030, 3, 11, 20), period));
        assertTrue(ValidityUtils.isOnEndDay(at(2030, 3, 11, 20), period));
        assertTrue(ValidityUtils.isBeforeStart(at(2030, 2, 28, 20), period));
        // Just after midnight on the day after the end, the time is no longer before the end.
        assertFalse(ValidityUtils.isBeforeEnd(at(2030, 3, 12, 0), period));

        // an open side gives fixed answers
        ValidityPeriod open = new ValidityPeriod(-1, -1);
        // With an open start, any time is after the start and none is before it.
        assertTrue(ValidityUtils.isAfterStart(at(1990, 1, 1, 0), open));
        assertFalse(ValidityUtils.isBeforeStart(at(1990, 1, 1, 0), open));
        // With an open end, any time is before the end, and none is after it or on its day.
        assertTrue(ValidityUtils.isBeforeEnd(at(2090, 1, 1, 0), open));
        assertFalse(ValidityUtils.isAfterEnd(at(2090, 1, 1, 0), open));
        assertFalse(ValidityUtils.isOnEndDay(at(2090, 1, 1, 0), open));
    }
}
