/*
 * Works out on which days between two dates a new monthly or yearly season ticket could start
 * without overlapping tickets already bought. availableDays sorts the purchases by subscription
 * start, turns each into a day-truncated TICKET period ending where
 * TicketDateCalculator.calculateValidUntil says, inserts FREE gaps between consecutive tickets
 * with mergePeriods, and bookends them with FREE periods before the first ticket and after the
 * latest-ending one. It then keeps the free periods that overlap the requested range, shortens
 * bounded ones so that a whole ticket fits inside, and returns one Calendar per matching day.
 * hasAvailableDay runs the same computation over a window of two months from the start date.
 */
package app.season;

import app.billing.model.DetailedPurchase;
import app.billing.model.Subscription;
import app.ticket.validity.ValidityPeriod;
import app.ticket.validity.ValidityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Calendar which works out on which days a season ticket can be bought, given the
 * season tickets that were already purchased.
 */
public class SeasonTicketCalendar {

    // =========================================================================
    // Fields
    // =========================================================================

    public TicketDateCalculator periodSource;

    // =========================================================================
    // Constructor
    // =========================================================================

    public SeasonTicketCalendar(TicketDateCalculator periodSource) {
        // All ticket end dates and the two-month window come from this calculator.
        this.periodSource = periodSource;
    }

    /**
     * Orders purchases by the start date of their subscription. Never returns 0, so purchases
     * with the same start date are all kept when sorting with a TreeSet.
     */
    public static int compareByStart(DetailedPurchase purchaseA, DetailedPurchase purchaseB) {
        Subscription subscriptionA = purchaseA.subscription;
        Subscription subscriptionB = purchaseB.subscription;
        // Only startDate is compared, including time of day, so two purchases starting on the same
        // day at different hours still sort by the hour.
        if (subscriptionA.startDate.before(subscriptionB.startDate)) {
            return -1;
        }
        return 1;
    }

    /**
     * @return the free period between the day after periodA ends and the day before periodB
     * starts, or null if there is no such gap
     */
    public final ValidityPeriod mergePeriods(ValidityPeriod periodA, ValidityPeriod periodB) {

        // A gap is only built when B starts strictly after A ends. Example, with equal times of
        // day: A ends 10 Mar and B starts 20 Mar gives the gap 11 Mar to 19 Mar; if B starts 12
        // Mar the gap is the single day 11 Mar, its length is zero and null is returned.
        if (periodB.startTime - periodA.endTime > 0L) {

            Calendar endTimeCal = Calendar.getInstance();
            endTimeCal.setTimeInMillis(periodA.endTime);

            // .. quantise to daily intervals here; this will not work well with intra-day durations
            Date startDate = DateUtils.addDays(endTimeCal.getTime(), 1);

            Calendar startTimeCal = Calendar.getInstance();
            startTimeCal.setTimeInMillis(periodB.startTime);

            Date endDate = DateUtils.addDays(startTimeCal.getTime(), -1);

            long startTime = startDate.getTime();
            long endTime = endDate.getTime();

            if (endTime - startTime > 0L) {
                ValidityPeriod result = new ValidityPeriod(startTime, endTime);
                long duration = result.getDurationDays();
                if (duration == -1L || duration > 0L) {
                    return result;
                }
            }
        }
        return null;
    }

    // =========================================================================
    // Public Methods
    // =========================================================================

    public boolean hasAvailableDay(Date startDate, Subscription.Period candidatePeriod,
                                   Collection<DetailedPurchase> purchases) {

        // The search window ends where periodSource.addTwoMonths puts it, so only the first two
        // months from startDate are checked.
        Date endDate = periodSource.addTwoMonths(startDate);
        Calendar[] days = availableDays(startDate, endDate, candidatePeriod, purchases);
        if (days == null || days.length == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     *
     * @param startDate
     * @param endDate
     * @param purchases
     * @return the days between startDate and endDate on which a ticket of candidatePeriod can start
     */
    public Calendar[] availableDays(Date startDate, Date endDate, Subscription.Period candidatePeriod,
                                    Collection<DetailedPurchase> purchases) {

        // Without purchases every day between startDate and endDate is available
        if (purchases.isEmpty()) {

            // Both end days are counted, hence the 1 added to the duration; each day gets its own
            // Calendar so callers can change entries independently.
            ValidityPeriod validityPeriod = new ValidityPeriod(startDate, endDate);
            long actualDays = 1 + validityPeriod.getDurationDays();

            Calendar cursor = Calendar.getInstance();
            cursor.setTime(validityPeriod.getStartDate());

            Calendar[] retval = new Calendar[(int)actualDays];
            for (int day = 0; day < actualDays; day++) {
                Calendar entry = Calendar.getInstance();
                entry.setTime(cursor.getTime());
                retval[day] = entry;
                cursor.add(Calendar.DAY_OF_YEAR, 1);
            }
            return retval;
        }

        // Sort the purchases by the start of their subscription
        List<DetailedPurchase> newArray;
        // A single purchase needs no ordering and is copied as it is.
        if (purchases.size() == 1) {
            newArray = new ArrayList<>(purchases);
        } else {
            // Because compareByStart never returns 0, the TreeSet keeps every purchase, even
            // several with the same start.
            TreeSet<DetailedPurchase> sorted = new TreeSet<>(SeasonTicketCalendar::compareByStart);
            sorted.addAll(purchases);
            newArray = new ArrayList<>(sorted);
        }

        // Build the ticket periods, with the free gaps between consecutive tickets
        LinkedList<ValidityPeriod> me = new LinkedList<>();
        ValidityPeriod latest = null;

        for (DetailedPurchase purchase : newArray) {

            Subscription subscription = purchase.subscription;
            Date today = subscription.startDate;

            Calendar cal = Calendar.getInstance();
            cal.setTime(today);

            // The ticket's end comes from the subscription's cycle applied to its start; its start
            // is then truncated to the day, so gaps are measured from day boundaries.
            Calendar nextEoLCycle = periodSource.calculateValidUntil(subscription.cycle, cal);
            Date d = nextEoLCycle.getTime();
            Date truncated = ValidityUtils.truncateToDay(today);
            ValidityPeriod t = new ValidityPeriod(truncated, d);
            t.kind = ValidityPeriod.ValidityKind.TICKET;

            try {
                // The new ticket is compared with the latest-ending ticket so far, not the
                // previous one, so a ticket nested in a longer earlier one makes no gap. Example:
                // A runs 1 Jan to 31 Dec and B 1 Mar to 31 Mar; B starts before A ends, so no gap
                // is added and latest stays A.
                ValidityPeriod lastOne = latest;
                if (lastOne != null) {
                    ValidityPeriod created = mergePeriods(lastOne, t);
                    // Gaps that isExpired reports as expired are dropped.
                    if (created != null && !created.isExpired() ) {
                        created.kind = ValidityPeriod.ValidityKind.FREE;
                        me.add(created);
                    }
                }
            } catch (Exception ex) {
                // no gap is added when merging fails
            }
            // The ticket is added even when building its gap threw, so only that gap is lost.
            me.add(t);
            // Keeps the period with the greatest end, which the trailing free period below starts
            // after.
            if (latest == null || t.endTime > latest.endTime) {
                latest = t;
            }
        }

        // Bookend with open free periods before the first and after the last period
        if (!me.isEmpty()) {
            // The first list element is always the earliest ticket, since no gap is added before
            // the first one, so the leading free period ends the day before it.
            ValidityPeriod firstOne = me.getFirst();

            Calendar lastDay = Calendar.getInstance();
            firstOne.getStartDate();
            lastDay.setTime(firstOne.getStartDate());
            lastDay.add(Calendar.DAY_OF_YEAR, -1);

            // The leading free period is built with -1 as its start.
            long beforeStart = -1;
            long beforeEnd = lastDay.getTimeInMillis();
            ValidityPeriod before = new ValidityPeriod(beforeStart, beforeEnd);
            before.kind = ValidityPeriod.ValidityKind.FREE;
            me.addFirst(before);

            // The trailing free period starts the day after the latest end, not after the last
            // list element, which may be a shorter ticket nested in an earlier one.
            ValidityPeriod lastOne = latest;
            Date lastDate = lastOne.getEndDate();
            Calendar firstDay = Calendar.getInstance();
            firstDay.setTime(lastDate);
            firstDay.add(Calendar.DAY_OF_YEAR, 1);
            // The trailing free period is built with -1 as its end.
            before = new ValidityPeriod(firstDay.getTimeInMillis(), -1);
            before.kind = ValidityPeriod.ValidityKind.FREE;
            me.add(before);
        }

        // Keep only the free periods
        ArrayList<ValidityPeriod> filtered = new ArrayList<>();
        for(ValidityPeriod validityPeriod : me) {
            // TICKET periods only served as separators for the gaps and are dropped here.
            if (ValidityPeriod.ValidityKind.FREE.equals(validityPeriod.kind)) {
                filtered.add(validityPeriod);
            }
        }

        // Keep the free periods which overlap startDate..endDate
        List<ValidityPeriod> intersected = new LinkedList<>();
        for (ValidityPeriod period : filtered) {
            boolean matches = false;
            // An open-start period overlaps when startDate is before or on its end day; an
            // open-ended one when endDate is after or on its start day.
            if (period.isOpenStart()) {
                if (ValidityUtils.isBeforeEnd(startDate, period) || ValidityUtils.isOnEndDay(startDate, period)) {
                    matches = true;
                }
            } else if (period.isOpenEnded()) {
                if (ValidityUtils.isAfterStart(endDate, period) || ValidityUtils.isOnStartDay(endDate, period)) {
                    matches = true;
                }
            } else {
                // For a bounded period these cases count as overlap: the range starts before it
                // and ends inside it; it starts after the period's start and ends before its end;
                // it starts inside and ends after it; it encloses it; or it starts on its first
                // day and ends on its last day.
                boolean innerAlpha = ValidityUtils.isBeforeEnd(endDate, period) && ValidityUtils.isAfterStart(endDate, period)
                        && ValidityUtils.isBeforeStart(startDate, period);

                boolean innerAlpha_1 = ValidityUtils.isAfterStart(startDate, period) && ValidityUtils.isBeforeEnd(endDate, period);

                boolean innerAlpha_2 = ValidityUtils.isAfterStart(startDate, period) && ValidityUtils.isBeforeEnd(startDate, period)
                    && ValidityUtils.isAfterEnd(endDate, period);

                boolean innerBeta = ValidityUtils.isBeforeStart(startDate, period) && ValidityUtils.isAfterEnd(endDate, period);

                boolean innerGamma = ValidityUtils.isOnStartDay(startDate, period) && ValidityUtils.isOnEndDay(endDate, period);

                matches = innerAlpha || innerAlpha_1 || innerAlpha_2 || innerBeta || innerGamma;
            }
            if (matches) {
                intersected.add(period);
            }
        }

        LinkedList<ValidityPeriod> cropped = null;
        if (!intersected.isEmpty()) {
            cropped = new LinkedList<>();
            cropped.addAll(intersected);
            ValidityPeriod first = cropped.getFirst();
            cropped.removeFirst();

            // Only the first overlapping period is clipped so it begins at startDate. Example:
            // free 1 Mar to 31 Mar with startDate 10 Mar gives 10 Mar to 31 Mar; its end is not
            // clipped because the day loop below stops at endDate.
            if (first.isOpenStart() || !startDate.before(first.getStartDate())) {
                // let the first free period begin at startDate
                first = new ValidityPeriod(startDate, first.getEndDate());
                first.kind = intersected.get(0).kind;
            }
            // A clipped period that isExpired reports as expired is left out.
            if (!first.isExpired()) {
                cropped.addFirst(first);
            }
        }

        // Shorten each bounded free period so that a whole ticket of candidatePeriod fits into it
        final List<ValidityPeriod> adjusted;
        // cropped is null when nothing overlapped the range; that case leads to the empty array
        // below.
        if (cropped == null || cropped.isEmpty()) {
            adjusted = cropped;
        } else {
            adjusted = new ArrayList<>();

            for (ValidityPeriod freePeriod : cropped) {
                // Open-ended periods are kept whole, since any start day in them leaves room for a
                // full ticket.
                if (freePeriod.isOpenEnded()) {
                    adjusted.add(freePeriod);
                } else {
                    Date freeStartDate = new Date(freePeriod.startTime);
                    Date freeEndDate = new Date(freePeriod.endTime);

                    // last day of a ticket starting on freeStartDate
                    Calendar upperCal = Calendar.getInstance();
                    upperCal.setTime(freeStartDate);
                    // MONTH steps by calendar months, any other period by years; the upper date is
                    // the last day of a ticket starting on the free start.
                    int cycleField = candidatePeriod.equals(Subscription.Period.MONTH) ? Calendar.MONTH : Calendar.YEAR;
                    upperCal.add(cycleField, 1);
                    upperCal.add(Calendar.DATE, -1);

                    ValidityPeriod adjustedPeriod = null;

                    Date upperDate = upperCal.getTime();
                    // The period is kept only if a ticket from its first day ends on or before the
                    // free end. Example: free 5 Mar to 20 Apr for MONTH gives an upper date of 4
                    // Apr, which fits.
                    if (!upperDate.after(freeEndDate)) {

                        Calendar changeableFinalDay = Calendar.getInstance();
                        changeableFinalDay.setTime(freeEndDate);

                        // Move the end back by the length of one ticket
                        if(candidatePeriod.equals(Subscription.Period.MONTH)) {
                            // Example: a free end of 30 Apr gives 1 May one day on, and one month
                            // back gives 1 Apr; a ticket from 1 Apr ends 30 Apr. A free end of 15
                            // Mar gives 16 Feb, and that ticket ends 15 Mar.
                            changeableFinalDay.add(Calendar.DAY_OF_MONTH, 1);
                            // Years use the reverse order: a free end of 14 Mar goes back to 14
                            // Mar of the year before, then forward one day to 15 Mar, and a ticket
                            // from that day ends 14 Mar.
                            changeableFinalDay.add(Calendar.MONTH, -1);
                        } else {
                            changeableFinalDay.add(Calendar.YEAR, -1);
                            changeableFinalDay.add(Calendar.DAY_OF_MONTH, 1);
                        }

                        Date cropEndDate = changeableFinalDay.getTime();

                        // The period now spans the days a ticket can start on. Example: free 5 Mar
                        // to 20 Apr for MONTH ends at 21 Mar, and a ticket from 21 Mar ends 20
                        // Apr.
                        adjustedPeriod = new ValidityPeriod(freeStartDate, cropEndDate);

                    } else {
                        // When no ticket fits, a period from 1 to 0 milliseconds is built and
                        // added only if isExpired reports false.
                        adjustedPeriod = new ValidityPeriod(1L, 0L);
                    }
                    if (!adjustedPeriod.isExpired()) {
                        adjusted.add(adjustedPeriod);
                    }
                }
            }

        }

        if (adjusted == null || adjusted.isEmpty()) {
            return new Calendar[0];
        }

        // Collect every day between startDate and endDate that lies inside an adjusted free period
        ArrayList<Calendar> calendars = new ArrayList<>();

        // Walks every day of the range, both ends included, using the same day count as the
        // empty-purchases branch.
        long actual = 1 + new ValidityPeriod(startDate, endDate).getDurationDays();
        Calendar enterDays = Calendar.getInstance();
        enterDays.setTime(startDate);
        for (int day = 0; day < actual; day++) {

            Date ddd = enterDays.getTime();

            boolean somethingMatches = false;
            if (ddd != null) {
                for (ValidityPeriod chosen : adjusted) {
                    boolean inside;
                    // Each day is tested as in the overlap step; bounded periods include both
                    // their first and last day.
                    if (chosen.isOpenStart()) {
                        inside = ValidityUtils.isBeforeEnd(ddd, chosen) || ValidityUtils.isOnEndDay(ddd, chosen);
                    } else if (chosen.isOpenEnded()) {
                        inside = ValidityUtils.isAfterStart(ddd, chosen) || ValidityUtils.isOnStartDay(ddd, chosen);
                    } else {
                        inside = ValidityUtils.isBeforeEnd(ddd, chosen) && ValidityUtils.isAfterStart(ddd, chosen)
                            || ValidityUtils.isOnStartDay(ddd, chosen) || ValidityUtils.isOnEndDay(ddd, chosen);
                    }
                    if (inside) {
                        somethingMatches = true;
                        // One matching period is enough, so the search stops at the first.
                        break;
                    }
                }
            }

            if (somethingMatches) {
                // Each matched day gets a fresh Calendar, since enterDays keeps moving forward.
                Calendar gogo = Calendar.getInstance();
                gogo.setTime(ddd);
                calendars.add(gogo);
            }

            enterDays.add(Calendar.DAY_OF_MONTH, 1);
        }

        // No matching day gives an empty array, the same as when no adjusted period exists.
        if (!calendars.isEmpty()) {
            Calendar[] entries = calendars.toArray(new Calendar[calendars.size()]);
            return entries;
        }
        return new Calendar[0];
    }
}
