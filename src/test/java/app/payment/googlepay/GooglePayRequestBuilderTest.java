/*
 * Builds the Google Pay payment data request JSON from a GooglePayConfig and a Payment. It checks
 * the card networks, the gateway merchant id, the total price, the currency and the merchant name.
 * A network with no Google Pay name makes building the card method throw.
 */
package app.payment.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import app.payment.model.Payment;
import ch.datatrans.payment.paymentmethods.GooglePayConfig;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;

/** The Google Pay sheet is asked for the payment's amount, tokenized for the merchant, in the networks Google Pay knows. */
public class GooglePayRequestBuilderTest {

    @Test
    public void theRequestCarriesTheAmountTheMerchantAndTheNetworks() throws Exception {
        // The amount is in minor units, so 1250 becomes a total price of 12.5, with no trailing
        // zero.
        JSONObject request = new GooglePayRequestBuilder(new GooglePayConfig("Dravitor",
                Arrays.asList(PaymentMethodType.VISA, PaymentMethodType.MASTER_CARD, PaymentMethodType.AMERICAN_EXPRESS)))
                .buildPaymentDataRequest(new Payment(1250, "CHF", "MERCHANT_ID_DEFAULT", "R1", null, null, "CHF 12.50"));
        // The card method is the first entry of allowedPaymentMethods.
        JSONObject card = request.getJSONArray("allowedPaymentMethods").getJSONObject(0);
        // Networks are renamed to Google Pay's spelling (MASTER_CARD to MASTERCARD,
        // AMERICAN_EXPRESS to AMEX) and keep the config's order.
        assertEquals("[\"VISA\",\"MASTERCARD\",\"AMEX\"]", card.getJSONObject("parameters").getJSONArray("allowedCardNetworks").toString());
        // The gateway merchant id comes from the payment's merchant id, not from the config's
        // name, which goes to merchantInfo instead.
        assertEquals("MERCHANT_ID_DEFAULT", card.getJSONObject("tokenizationSpecification").getJSONObject("parameters").getString("gatewayMerchantId"));
        assertEquals("12.5", request.getJSONObject("transactionInfo").getString("totalPrice"));
        assertEquals("CHF", request.getJSONObject("transactionInfo").getString("currencyCode"));
        assertEquals("Dravitor", request.getJSONObject("merchantInfo").getString("merchantName"));
    }

    @Test
    public void aNetworkGooglePayDoesNotKnowIsRefused() {
        GooglePayRequestBuilder builder = new GooglePayRequestBuilder(new GooglePayConfig("Dravitor", Arrays.asList(PaymentMethodType.DINERS)));
        // Diners has no Google Pay name, so the builder throws IllegalArgumentException rather
        // than leaving the network out.
        assertThrows(IllegalArgumentException.class, builder::buildCardPaymentMethod);
    }
}
