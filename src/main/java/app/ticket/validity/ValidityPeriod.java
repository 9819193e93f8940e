/*
 * Holds a start and end instant in epoch milliseconds, with -1 on either side meaning an open
 * bound. The Date constructor truncates both to local midnight, while the long constructor stores
 * values as given; durations are defined only when both bounds are set and the end is not before
 * the start.
 */
package app.ticket.validity;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ValidityPeriod {

    public ValidityKind kind;
    public long startTime;
    public long endTime;


    public long getDurationDays() {
        long duration = getDurationMillis();
        // Example: start 1 March and end 3 March, both at midnight, give 2 days; an open bound or
        // a reversed range gives -1.
        if(duration < 0 || isOpenEnded() || isOpenStart()) {
            return -1;
        }
        return TimeUnit.DAYS.convert(duration, TimeUnit.MILLISECONDS);
    }

    public Date getStartDate() {
        return new Date(startTime);
    }

    public ValidityPeriod(Date start, Date end) {
        if(start == null || start.getTime() == -1) {
            startTime = -1;
        } else {
            this.startTime = ValidityUtils.truncateToDay(start).getTime();
        }
        if(end == null || end.getTime() == -1) {
            endTime = -1;
        } else {
            this.endTime = ValidityUtils.truncateToDay(end).getTime();
        }
    }

    public long getDurationMillis() {
        boolean validRange = !getEndDate().before(getStartDate());
        long duration = -1;
        // Equal start and end give 0, not -1.
        if(startTime != -1 && this.endTime != -1 && validRange) {
            duration = this.endTime - this.startTime;
        }
        return duration;
    }

    public Date getEndDate() {
        return new Date(endTime);
    }

    public boolean isExpired() {
        // With both bounds set, a negative duration arises only when the end precedes the start.
        return (!isOpenStart() && !isOpenEnded() && getDurationMillis() < 0L);
    }

    public ValidityPeriod(long start, long end) {
        this.startTime = start;
        this.endTime = end;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode use only the two instants; kind is ignored.
        if(obj != null && obj.getClass().equals(ValidityPeriod.class)) {
            ValidityPeriod other = (ValidityPeriod)obj;
            return this.startTime == other.startTime && this.endTime == other.endTime;
        }
        return false;
    }

    public boolean isOpenEnded() {
        return -1L == endTime;
    }

    public boolean isOpenStart() {
        return startTime == -1L;
    }

    public enum ValidityKind {
        TICKET, FREE
    }

    @Override
    public int hashCode() {
        return 31 * (int)(startTime ^ (startTime >>> 32)) + (int)(endTime ^ (endTime >>> 32));
    }
}
