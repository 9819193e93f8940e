/*
 * Tests the ticket calculator's four jobs: ticket end dates, passenger age group on the start day,
 * discount adjustment by class and rebuy, and day-based date comparison. The helpers turn readable
 * year, month and day values into calendars and turn the calculator's Calendar results into Date
 * instants, so assertEquals compares exact moments. For age groups, a bare Ticket is filled with
 * gender, birth date and subscription start, and then handed to the calculator.
 */
package app.season;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.billing.model.Subscription;
import app.billing.model.Ticket;
import app.customer.model.Customer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class TicketDateCalculatorTest {

    /**
     * One calculator, built with a null constructor argument, serves every test; each test calls
     * its methods directly.
     */
    private final TicketDateCalculator calculator = new TicketDateCalculator(null);

    private static GregorianCalendar day(int year, int month, int dayOfMonth) {
        // GregorianCalendar counts months from 0, so subtracting 1 lets the tests write months as
        // people read them: day(2023, 3, 15) is the fifteenth of the third month, at midnight.
        return new GregorianCalendar(year, month - 1, dayOfMonth);
    }

    private Date validUntil(Subscription.Period cycle, int year, int month, int dayOfMonth) {
        // The Calendar the calculator returns is turned into a Date so it can be compared with
        // day(...).getTime() at the same midnight.
        return calculator.calculateValidUntil(cycle, day(year, month, dayOfMonth)).getTime();
    }

    /**
     * Only gender, birth date and subscription start are set; new Ticket() must already hold its
     * details and subscription objects, or these assignments would throw.
     */
    private Customer.AgeGroup passengerType(Customer.Gender gender, GregorianCalendar birth, GregorianCalendar start) {
        Ticket ticket = new Ticket();
        ticket.details.gender = gender;
        ticket.details.birthDate = birth.getTime();
        ticket.subscription.startDate = start.getTime();
        return calculator.calculatePassengerType(ticket);
    }

    @Test
    public void ticketEndsTheDayBeforeTheSameDayOfTheNextPeriod() {
        // A monthly ticket starting on the 15th reaches the 15th of the next month, and one day is
        // taken off, giving the 14th.
        assertEquals(day(2023, 4, 14).getTime(), validUntil(Subscription.Period.MONTH, 2023, 3, 15));
        // An annual ticket from the first day of a year ends on the last day of that same year.
        assertEquals(day(2023, 12, 31).getTime(), validUntil(Subscription.Period.ANNUAL, 2023, 1, 1));
        // 31 January plus a month clamps to 28 February; that day differs, so none is taken off
        assertEquals(day(2023, 2, 28).getTime(), validUntil(Subscription.Period.MONTH, 2023, 1, 31));
        // Two months after the 31st of December has no 31st, so the day clamps to the 28th of
        // February in this non-leap year.
        assertEquals(day(2023, 2, 28).getTime(), calculator.addTwoMonths(day(2022, 12, 31).getTime()));
    }

    @Test
    public void passengerTypeFollowsTheAgeOnTheTicketStartDay() {
        // A fixed start day makes each age depend on that day rather than on the test's clock.
        GregorianCalendar start = day(2030, 6, 1);
        // Born a day later than 25 years before the start, the passenger is still 24 and stays
        // JUNIOR; exactly 25 years gives ADULT.
        assertEquals(Customer.AgeGroup.JUNIOR, passengerType(Customer.Gender.MALE, day(2005, 6, 2), start));
        assertEquals(Customer.AgeGroup.ADULT, passengerType(Customer.Gender.MALE, day(2005, 6, 1), start));
        // women are seniors from 64, men from 65
        assertEquals(Customer.AgeGroup.SENIOR, passengerType(Customer.Gender.FEMALE, day(1966, 6, 1), start));
        // A man aged 64 on the start day is still ADULT; only at 65 does he become SENIOR.
        assertEquals(Customer.AgeGroup.ADULT, passengerType(Customer.Gender.MALE, day(1966, 6, 1), start));
        assertEquals(Customer.AgeGroup.SENIOR, passengerType(Customer.Gender.MALE, day(1965, 6, 1), start));

        // born on 29 February: one year older only from 1 March
        assertEquals(0, calculator.yearsBetween(day(2000, 2, 29), day(2001, 2, 28)));
        // Full years are counted, so in a non-leap year a birthday on the 29th of February is only
        // reached on the 1st of March.
        assertEquals(1, calculator.yearsBetween(day(2000, 2, 29), day(2001, 3, 1)));
    }

    @Test
    public void discountsApplyOnlyInSecondClassAndSeniorOnlyOnRebuy() {
        // In the first slot the junior discount is dropped even on a rebuy.
        assertEquals(Customer.AgeGroup.ADULT, calculator.adjustPassengerType(Customer.AgeGroup.JUNIOR, Subscription.Slot.FIRST, true));
        // In the second slot a junior keeps the discount even without a rebuy.
        assertEquals(Customer.AgeGroup.JUNIOR, calculator.adjustPassengerType(Customer.AgeGroup.JUNIOR, Subscription.Slot.SECOND, false));
        // A senior without a rebuy is charged as an adult, even in the second slot.
        assertEquals(Customer.AgeGroup.ADULT, calculator.adjustPassengerType(Customer.AgeGroup.SENIOR, Subscription.Slot.SECOND, false));
        assertEquals(Customer.AgeGroup.SENIOR, calculator.adjustPassengerType(Customer.AgeGroup.SENIOR, Subscription.Slot.SECOND, true));
    }

    @Test
    public void notBeforeComparesDaysAndAcceptsNoDate() {
        // Two times on the same day, 12 hours apart, show that only the day counts.
        Date morning = new GregorianCalendar(2030, Calendar.MARCH, 1, 8, 0).getTime();
        Date evening = new GregorianCalendar(2030, Calendar.MARCH, 1, 20, 0).getTime();
        // The later time on the same day is still not before, so the result is true.
        assertTrue(calculator.isNotBefore(morning, evening));
        // A missing first date is accepted and returns true.
        assertTrue(calculator.isNotBefore(null, evening));
        // A date one day earlier is before, so the result is false.
        assertFalse(calculator.isNotBefore(day(2030, 2, 28).getTime(), evening));
    }
}
