/*
 * Each case builds a CardNumber from digits and the format chosen by matching their prefix against
 * four accepted payment types. It then inspects validity, the resolved type's layout and the hint
 * the number exposes. A hint appears for a complete number that fails the checksum and for a
 * prefix no accepted type matches. No hint appears while a prefix still fits several types.
 */
package app.creditcard.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import ch.datatrans.payment.R;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

/** Card number entry: the type a number's prefix selects, its layout and the Luhn check. */
public class CardNumberTest {
    /**
     * The two-type match below is expected in this list's order.
     */
    private static final List<PaymentMethodType> ACCEPTED = Arrays.asList(PaymentMethodType.VISA,
            PaymentMethodType.MASTER_CARD, PaymentMethodType.AMERICAN_EXPRESS, PaymentMethodType.MAESTRO);

    private static CardNumber number(String digits) {
        return new CardNumber(digits, new CardNumberFormat(
                PaymentMethodType.Companion.getPaymentMethodTypesByPrefix(digits, ACCEPTED)));
    }

    @Test
    public void aCompleteNumberOfOneTypeWithAValidChecksumIsValid() {
        CardNumber visa = number("4111111111111111");
        assertTrue(visa.isValid());
        assertEquals(PaymentMethodType.VISA, visa.cardType.singleMethod);
        // Spaces go after digits 4, 8 and 12, giving four groups of four.
        assertEquals(Arrays.asList(4, 8, 12), visa.cardType.numberSpaces);

        CardNumber amex = number("378282246310005");
        assertTrue(amex.isValid());
        assertEquals(15, amex.cardType.numberLength);
        assertEquals(4, amex.cardType.cvvLength);
        // Spaces after digits 4 and 10 split the 15 digits into groups of 4, 6 and 5.
        assertEquals(Arrays.asList(4, 10), amex.cardType.numberSpaces);
    }

    @Test
    public void aCompleteNumberWithAWrongChecksumIsRejectedWithAHint() {
        // These are the valid number's digits with the check digit raised by one. The Luhn sum is
        // therefore off by one and no longer divisible by 10.
        CardNumber number = number("4111111111111112");
        assertFalse(number.isValid());
        assertEquals(Integer.valueOf(R.string.incorrect_number_hint), number.numberHint.getValue());
    }

    @Test
    public void aPrefixOfSeveralTypesWaitsAndAnUnacceptedOneIsNamed() {
        CardNumber open = number("5");
        assertFalse(open.cardType.isSingleCard);
        assertEquals(Arrays.asList(PaymentMethodType.MASTER_CARD, PaymentMethodType.MAESTRO),
                PaymentMethodType.Companion.getPaymentMethodTypesByPrefix("5", ACCEPTED));
        // The prefix is still open, so no hint is shown yet.
        assertNull(open.numberHint.getValue());

        // No accepted type matches this prefix, so the number is invalid at once, gets the
        // unknown-card hint and shows only the default logo.
        CardNumber unknown = number("6011");
        assertFalse(unknown.isValid());
        assertEquals(Integer.valueOf(R.string.unknown_card_hint), unknown.numberHint.getValue());
        assertEquals(Collections.singletonList(CardNumberFormat.defaultLogo), unknown.cardType.logoResIds);
    }
}
