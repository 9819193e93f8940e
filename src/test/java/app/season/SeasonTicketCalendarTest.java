package app.season;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.billing.model.DetailedPurchase;
import app.billing.model.Subscription;
import app.customer.model.Customer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/**
 * Checks which start days SeasonTicketCalendar offers for a new season ticket in a date range, so
 * that the new ticket's period never overlaps a ticket already bought. The tests build purchases
 * from a period and a start day, and compare the offered Calendar days as Dates.
 */
public class SeasonTicketCalendarTest {

    /**
     * The date calculator gets null and still works for every test here.
     */
    private final SeasonTicketCalendar calendar = new SeasonTicketCalendar(new TicketDateCalculator(null));

    /**
     * Midnight local time of the given day, with the month counted from 1.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month - 1, dayOfMonth).getTime();
    }

    private static DetailedPurchase monthTicket(Date start) {
        return ticket(Subscription.Period.MONTH, start);
    }

    /**
     * A second-class subscription of the given period starting on start. The other purchase fields
     * are fixed filler that the calendar does not depend on in these tests.
     */
    private static DetailedPurchase ticket(Subscription.Period period, Date start) {
        Subscription subscription = new Subscription(period, Subscription.Slot.SECOND, start, null);
        return new DetailedPurchase("order", 80f, 0L, subscription, new Customer(), "ticket", "qr",
                false, true, false, "1234", "token");
    }

    /**
     * Turns the offered calendars into Dates in the same order, so lists of Dates can be compared.
     */
    private static List<Date> days(Calendar[] calendars) {
        List<Date> result = new ArrayList<>();
        for (Calendar calendar : calendars) {
            result.add(calendar.getTime());
        }
        return result;
    }

    @Test
    public void withoutPurchasesEveryDayOfTheRangeIsAvailable() {
        Calendar[] available = calendar.availableDays(day(2030, 3, 1), day(2030, 3, 31), Subscription.Period.MONTH,
                Collections.<DetailedPurchase>emptyList());
        assertEquals(31, available.length);
        assertEquals(day(2030, 3, 1), available[0].getTime());
        assertEquals(day(2030, 3, 31), available[30].getTime());
    }

    @Test
    public void aNewTicketMustEndBeforeAnExistingOneStartsOrStartAfterItEnds() {
        // the existing ticket runs from 1 to 30 April
        List<DetailedPurchase> purchases = Collections.singletonList(monthTicket(day(2030, 4, 1)));

        // A month ticket from 1 March ends on 31 March, before April, so it fits. Any start from 2
        // March to 30 April would reach into April, and 1 May comes after the existing ticket
        // ends.
        Calendar[] monthStarts = calendar.availableDays(day(2030, 3, 1), day(2030, 5, 1), Subscription.Period.MONTH, purchases);
        assertEquals(Arrays.asList(day(2030, 3, 1), day(2030, 5, 1)), days(monthStarts));

        // a year ticket fits only after the existing one
        Calendar[] yearStarts = calendar.availableDays(day(2030, 3, 1), day(2030, 5, 1), Subscription.Period.ANNUAL, purchases);
        assertEquals(Collections.singletonList(day(2030, 5, 1)), days(yearStarts));

        assertTrue(calendar.hasAvailableDay(day(2030, 3, 1), Subscription.Period.MONTH, purchases));
        // A year ticket from 2 March would overlap the three month tickets from 2 March, 2 April
        // and 2 May, so no day is available.
        assertFalse(calendar.hasAvailableDay(day(2030, 3, 2), Subscription.Period.ANNUAL,
                Arrays.asList(monthTicket(day(2030, 3, 2)), monthTicket(day(2030, 4, 2)), monthTicket(day(2030, 5, 2)))));
    }

    @Test
    public void noOfferedTicketOverlapsAPurchasedOne() {
        // a month ticket from 28 February ends 27 March, one from 1 March would run into 31 March
        Calendar[] beforeTheLastDay = calendar.availableDays(day(2030, 2, 1), day(2030, 3, 31), Subscription.Period.MONTH,
                Collections.singletonList(monthTicket(day(2030, 3, 31))));
        // The last day offered is 28 February, because any later start would overlap the ticket
        // from 31 March.
        assertEquals(day(2030, 2, 28), beforeTheLastDay[beforeTheLastDay.length - 1].getTime());

        // a month ticket bought within a year ticket leaves the rest of the year covered
        Calendar[] withinAYear = calendar.availableDays(day(2030, 3, 1), day(2030, 5, 1), Subscription.Period.MONTH,
                Arrays.asList(ticket(Subscription.Period.ANNUAL, day(2030, 1, 1)), monthTicket(day(2030, 2, 1))));
        // The year ticket from 1 January covers all of March to May, so no start day is offered
        // even though the month ticket inside it ended in February.
        assertEquals(0, withinAYear.length);
    }
}
