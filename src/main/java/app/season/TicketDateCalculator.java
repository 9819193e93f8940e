/*
 * Date and age rules for season tickets. It computes when a period ends, derives an age group from
 * the birth date at the ticket start, adjusts that group by slot and rebuy, and compares dates by
 * day. All work goes through the default Calendar, and the constructor keeps nothing.
 */
package app.season;

import app.billing.model.Subscription;
import app.billing.model.Ticket;
import app.customer.model.Customer;
import app.ticket.validity.ValidityUtils;
import app.torrabex.TorraBexLogic;

import java.util.Calendar;
import java.util.Date;

public class TicketDateCalculator {

    public TicketDateCalculator(TorraBexLogic torraBexLogic) {
    }

    public Calendar calculateValidUntil(Subscription.Period cycle, Calendar validFrom) {
        Calendar validUntil = Calendar.getInstance();
        validUntil.setTime(validFrom.getTime());
        int dayOfMonth = validUntil.get(Calendar.DAY_OF_MONTH);
        // Any cycle other than MONTH advances one year. Example: from 15 March, a monthly period
        // ends on 14 April. From 31 January, Calendar clamps to 28 or 29 February, so the day
        // differs and nothing is subtracted.
        validUntil.add(cycle == Subscription.Period.MONTH ? Calendar.MONTH : Calendar.YEAR, 1);
        // the period ends the day before the same day of month
        if (dayOfMonth == validUntil.get(Calendar.DAY_OF_MONTH)){
            validUntil.add(Calendar.DATE, -1);
        }
        return validUntil;
    }

    public Date addTwoMonths(Date start) {
        Calendar end = Calendar.getInstance();
        end.setTime(start);
        end.add(Calendar.MONTH, 2);
        return end.getTime();
    }

    public Customer.AgeGroup calculatePassengerType(Ticket request) {
        Calendar ticketStart = Calendar.getInstance();
        if (request.subscription != null && request.subscription.startDate != null) {
            ticketStart.setTime(request.subscription.startDate);
        }
        // now is the same Calendar object as ticketStart. Age is therefore measured at the
        // subscription start when one is set, and otherwise at the moment of the call.
        Calendar now = ticketStart;
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(request.details.birthDate);
        Customer.Gender gender = request.details.gender;
        int age = yearsBetween(birthday, now);
        Customer.AgeGroup passengerType;
        // Under 25 gives JUNIOR. MALE turns SENIOR at 65, and any other or null gender at 64.
        // Example: a 64-year-old MALE stays ADULT.
        if (age < 25) {
            passengerType = Customer.AgeGroup.JUNIOR;
        } else if (age >= (Customer.Gender.MALE.equals(gender) ? 65 : 64)) {
            passengerType = Customer.AgeGroup.SENIOR;
        } else {
            passengerType = Customer.AgeGroup.ADULT;
        }
        return passengerType;
    }

    public Customer.AgeGroup adjustPassengerType(Customer.AgeGroup ageGroup, Subscription.Slot slot, boolean isRebuy) {
        // Only non-ADULT groups change. In the FIRST slot they all become ADULT. In other slots a
        // SENIOR stays SENIOR only on a rebuy, and a JUNIOR is kept.
        if (!Customer.AgeGroup.ADULT.equals(ageGroup)){
            if (Subscription.Slot.FIRST.equals(slot)){
                return Customer.AgeGroup.ADULT;
            }else if(Customer.AgeGroup.SENIOR.equals(ageGroup)){
                return isRebuy ? Customer.AgeGroup.SENIOR : Customer.AgeGroup.ADULT;
            }
        }

        return ageGroup;
    }

    public int yearsBetween(Calendar birthday, Calendar now) {
        // Full years between the two dates: one is subtracted when the birthday's month and day
        // come later in the year. Example: born 20 June 2000 and measured on 10 June 2025 gives 25
        // − 1 = 24.
        int age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        if (birthday.get(Calendar.MONTH) > now.get(Calendar.MONTH)
                || (birthday.get(Calendar.MONTH) == now.get(Calendar.MONTH) && birthday.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    public boolean isNotBefore(Date valueDate, Date baseDate) {
        // True for a null valueDate, or when valueDate falls on the same day as baseDate or later.
        // Time of day is ignored because both dates are truncated.
        return valueDate == null
                || !ValidityUtils.truncateToDay(valueDate).before(ValidityUtils.truncateToDay(baseDate));
    }

}
