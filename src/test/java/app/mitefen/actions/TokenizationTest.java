/*
 * Drives TokenizationRequestViewModel against the test payment server of PaymentTestBase. A card
 * is put into cardInput, retryAuthorize starts the request, and waitFor polls the LiveData fields
 * until a token or an error state appears. The first test checks the token and looks the alias up
 * at the server, and the second dismisses a refusal and reads the error event. The third removes
 * the socket factory to get a connection error, then restores it and retries.
 */
package app.mitefen.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import app.net.HttpTransport;
import app.payment.ui.ErrorMessageModel;
import app.payment.ui.ErrorWithActionsModel;
import ch.datatrans.payment.R;
import ch.datatrans.payment.paymentmethods.Card;
import ch.datatrans.payment.paymentmethods.CardExpiryDate;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.dravitor.mobile.android.PaymentTestBase;

/** A card is exchanged for a token at the payment server; each failure offers the actions that fit it. */
public class TokenizationTest extends PaymentTestBase {
    /**
     * JUnit creates a new test instance for each test method, so every test starts with a fresh
     * view model and empty LiveData.
     */
    private final TokenizationRequestViewModel tokenization = new TokenizationViewModelFactory(app()).create(TokenizationRequestViewModel.class);

    @Test
    public void aCardIsTokenized() throws Exception {
        tokenization.cardInput.setValue(new Card(PaymentMethodType.VISA, "4242424242424242", new CardExpiryDate(12, 2040), "123"));
        // The request reads the card already in cardInput, so the input has to be set before this
        // call.
        tokenization.retryAuthorize();
        // The request runs asynchronously, so waitFor polls until a token is posted.
        waitFor(() -> tokenization.tokenEvent.getValue() != null);
        JSONObject token = tokenization.tokenEvent.getValue();
        // All but the first six and last four digits are masked: 4242424242424242 becomes
        // 424242xxxxxx4242.
        assertEquals("424242xxxxxx4242", token.getString("maskedCard"));
        // The server maps the returned alias back to the full number that was sent.
        assertEquals("4242424242424242", payments.card(token.getString("alias")).number);
    }

    @Test
    public void aRefusedCardEndsTheTokenizationWithTheServersReason() {
        // Differs from the working number only in its last digit, which breaks the Luhn check, and
        // the server refuses it with the reason checked below.
        tokenization.cardInput.setValue(new Card(PaymentMethodType.VISA, "4242424242424241", new CardExpiryDate(12, 2040), "123"));
        tokenization.retryAuthorize();
        waitFor(() -> tokenization.errorState.getValue() != null);
        ((ErrorMessageModel) tokenization.errorState.getValue()).dismissAction.invoke();
        // Dismissing clears the error state, while the server's message stays in errorEvent.
        assertNull(tokenization.errorState.getValue());
        assertTrue(tokenization.errorEvent.getValue().getMessage().contains("The card number is not valid."));
    }

    @Test
    public void failedConnectionsMayBeTriedAgain() throws Exception {
        // Without the socket factory no secure connection to the test server can be made, which
        // gives the no-secure-connection error with a retry action.
        HttpTransport.sslFactory = null;
        tokenization.cardInput.setValue(new Card(PaymentMethodType.VISA, "5555555555554444", new CardExpiryDate(12, 2040), "123"));
        tokenization.retryAuthorize();
        waitFor(() -> tokenization.errorState.getValue() != null);
        ErrorWithActionsModel error = (ErrorWithActionsModel) tokenization.errorState.getValue();
        assertEquals(R.string.error_title_no_secure_connection, error.code);
        // The factory is restored before retrying so the second attempt reaches the server.
        HttpTransport.sslFactory = payments.socketFactory();
        // The retry reuses the card already in cardInput, so the token is for 5555555555554444.
        error.retryAction.invoke();
        waitFor(() -> tokenization.tokenEvent.getValue() != null);
        assertEquals("555555xxxxxx4444", tokenization.tokenEvent.getValue().getString("maskedCard"));
    }
}
