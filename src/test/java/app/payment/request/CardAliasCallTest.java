/*
 * Runs CardAliasCall against a local HTTP server that answers only the alias gateway path, records
 * the request body and replies with the text the test set. The success test checks the parsed
 * MaskedCard and what the request carried: merchant, card number, padded expiry, mobileOS and the
 * signature, which sign recomputes. The error test expects a BackendException carrying the reply's
 * codes and transaction id. Each test gets a fresh server and repository in setUp, and the server
 * is stopped in tearDown.
 */
package app.payment.request;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.payment.result.MaskedCard;
import ch.datatrans.payment.exception.BackendException;
import ch.datatrans.payment.paymentmethods.Card;
import ch.datatrans.payment.paymentmethods.CardExpiryDate;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import kotlin.io.ByteStreamsKt;

/** Aliasing a card at the payment server's alias gateway: the signed request and both answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardAliasCallTest {
    /**
     * Expiry July 25, which the request carries as expm 07 and expy 25.
     */
    private static final Card CARD = new Card(PaymentMethodType.VISA, "4111111111111111", new CardExpiryDate(7, 25), "123");

    private HttpServer server;
    /**
     * Written by the server thread on each request and read by the test once invoke has returned.
     */
    private String request;
    /**
     * Has to be set before invoke, because the handler reads it when the request arrives.
     */
    private String answer;
    private PaymentRepository repository;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This path is the only one with a handler, so the call has to post to
        // XML_AliasGateway.jsp under the base URL.
        server.createContext("/XML_AliasGateway.jsp", exchange -> {
            // The whole request body is read before replying, so the test can inspect exactly what
            // was sent.
            request = new String(ByteStreamsKt.readBytes(exchange.getRequestBody()), StandardCharsets.UTF_8);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // This map is added to the request, which is where the mobileOS Android element comes
        // from, since invoke is given an empty map.
        repository = new PaymentRepository(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/"),
                Collections.singletonMap("mobileOS", "Android"));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(ResponseChecker.macKey, "HmacMD5"));
        // The MAC bytes are read as an unsigned number and printed as lowercase hex padded to 32
        // digits, because an MD5 MAC is 16 bytes and leading zeros would otherwise be lost.
        return String.format("%032x", new BigInteger(1, mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void theSignedCardIsExchangedForItsAlias() throws Exception {
        // Success reply with alias A-77, the masked number and transaction T-1.
        answer = "<aliasCCService><body><alias><response><aliasCC>A-77</aliasCC><maskedCC>411111xxxxxx1111</maskedCC>"
                + "<uppTransactionId>T-1</uppTransactionId></response></alias></body></aliasCCService>";

        // invoke returns a general object, hence the cast.
        MaskedCard card = (MaskedCard) new CardAliasCall(repository, "M-1", CARD, Collections.emptyMap()).invoke();

        assertEquals("A-77", card.alias);
        assertEquals("411111xxxxxx1111", card.maskedCardNo);
        assertEquals("T-1", card.cardType);
        assertTrue(request, request.contains("<body merchantId=\"M-1\">"));
        assertTrue(request, request.contains("<cardno>4111111111111111</cardno>"));
        // The month is padded to two digits, so 7 becomes 07.
        assertTrue(request, request.contains("<expm>07</expm>") && request.contains("<expy>25</expy>"));
        // The signature covers the merchant id followed by the card number, "M-1" then
        // "4111111111111111", signed with HMAC-MD5 under ResponseChecker.macKey.
        assertTrue(request, request.contains("<sign>" + sign("M-14111111111111111") + "</sign>"));
        assertTrue(request, request.contains("<mobileOS>Android</mobileOS>"));
    }

    @Test
    public void anErrorAnswerBecomesTheServersError() {
        // Error reply with code 1004, acquirer code 51 and transaction T-2.
        answer = "<aliasCCService><body><alias><error><errorCode>1004</errorCode><errorMessage>card number wrong</errorMessage>"
                + "<acqErrorCode>51</acqErrorCode><uppTransactionId>T-2</uppTransactionId></error></alias></body></aliasCCService>";
        try {
            new CardAliasCall(repository, "M-1", CARD, Collections.emptyMap()).invoke();
            // fail throws an AssertionError, which is not an Exception, so the catch below does
            // not swallow it.
            fail("the error answer is thrown");
        } catch (Exception e) {
            // If invoke throws any other exception type, this cast fails and so does the test.
            BackendException error = (BackendException) e;
            assertEquals(1004, error.errorCode);
            assertEquals("T-2", error.transactionId);
            assertEquals("51", error.details.get("acqErrorCode"));
        }
    }
}
