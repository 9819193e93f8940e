/*
 * Checks the card screen's rules for a full MMYY expiry date and for a partly typed one. It also
 * checks the order in which the date error, the CVV error and completion are emitted as each field
 * is fixed.
 */
package app.payment.carddetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The expiry date (MMYY) and CVV the card screen accepts, and what it says is wrong. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardDetailsViewModelTest {

    @Test
    public void anExpiryDateNeedsAMonthAndAYearFrom21() {
        // 0125 is month 01 of year 25. 1325 has month 13 and 0020 has month 00, 1220 has year 20,
        // below 21, and 125 has only three digits.
        assertTrue(new CreditCardDateModel("0125").isValid());
        assertFalse(new CreditCardDateModel("1325").isValid());
        assertFalse(new CreditCardDateModel("0020").isValid());
        assertFalse(new CreditCardDateModel("1220").isValid());
        assertFalse(new CreditCardDateModel("125").isValid());
        CardDetailsViewModel details = new CardDetailsViewModel(new CreditCardDateModel(""), new CreditCardCvvModel("", 3, 0), false);
        // a partly typed date is kept while some digit can still complete it
        assertTrue(details.isPartialDateValid("122"));
        // 121 can only become 1210 to 1219, all with a year below 21, so no digit completes it,
        // while 122 can still become 1221 to 1229. 132 already holds month 13.
        assertFalse(details.isPartialDateValid("121"));
        assertFalse(details.isPartialDateValid("132"));
    }

    @Test
    public void theDateIsNamedBeforeAnIncompleteCvv() {
        // With these arguments 123 is an incomplete CVV and 1234, set later, a complete one.
        CreditCardCvvModel cvv = new CreditCardCvvModel("123", 4, 0);
        // 1399 holds month 13, so the date starts out wrong.
        CardDetailsViewModel details = new CardDetailsViewModel(new CreditCardDateModel("1399"), cvv, false);
        List<String> errors = new ArrayList<>();
        details.dateErrorEvent.observeForever(unit -> errors.add("date"));
        details.cvvErrorEvent.observeForever(unit -> errors.add("cvv"));
        details.completedEvent.observeForever(unit -> errors.add("complete"));

        // With both fields wrong only the date error is emitted, and the CVV is not named yet.
        details.emitErrors(true);
        details.dateModel.setDate("1230");
        // With the date fixed to 1230 the CVV error is emitted next.
        details.emitErrors(true);
        cvv.setCvv("1234");
        // With both fields valid, completion is emitted instead of an error.
        details.emitErrors(true);
        // One event per emitErrors call, in exactly this order.
        assertEquals(List.of("date", "cvv", "complete"), errors);
    }
}
