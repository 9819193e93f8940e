/*
 * Covers the XML authorization of a saved card in two parts. The first builds
 * AuthorizationServiceXml from a payment, a saved card, the split expiry, extra elements and a
 * PaymentRequest, then checks that each expected element appears in the string buildJsonString
 * returns. The second sends PaymentRepository.post to a local HTTP server whose reply the test
 * swaps between calls. A success reply is read into a key/value pair, and an error reply is thrown
 * as a BackendException.
 */
package app.payment.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.payment.model.Payment;
import app.payment.model.SettlementType;
import app.payment.request.model.PaymentRequest;
import app.payment.result.ParamsRequest;
import app.util.CommonUtilsKt;
import ch.datatrans.payment.exception.BackendException;
import ch.datatrans.payment.paymentmethods.CardExpiryDate;
import ch.datatrans.payment.paymentmethods.PaymentMethodType;
import ch.datatrans.payment.paymentmethods.SavedCard;

/** The authorization of a saved card: the XML the app sends and how it reads the answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthorizationRequestTest {
    /**
     * The amount 8000 is in minor units and is sent unchanged in the amount element, while the
     * last argument is only its display text.
     */
    private static final Payment PAYMENT = new Payment(8000, "CHF", "M-1", "R-1", null, null, "CHF 80.00");

    @Test
    public void theRequestCarriesTheCardItsCvvAndThe3dSecureCheck() {
        SavedCard card = new SavedCard(PaymentMethodType.VISA, "A-1", new CardExpiryDate(12, 2030), "424242xxxxxx4242", null);
        // 3D-9 reaches the XML as uppTransactionId, SPLIT as reqtype SPL and 123 as the cvv.
        PaymentRequest request = new PaymentRequest("3D-9", PAYMENT, card, SettlementType.SPLIT, Collections.emptyMap(),
                null, null, null, null, "123", null, null);

        // The expiry is passed already split, as month 12 and two-digit year 30, and each map
        // entry becomes an element of its own, such as mobileOS.
        String xml = CommonUtilsKt.buildJsonString(new AuthorizationServiceXml(PAYMENT, card, "12", "30",
                Collections.singletonMap("mobileOS", "Android"), request, null, null));

        // Only containment is checked, so the order of the elements and any other elements in the
        // XML make no difference.
        for (String part : new String[] {"<authorizationService version=\"5\">", "<body merchantId=\"M-1\">",
                "<transaction refno=\"R-1\">", "<amount>8000</amount>", "<currency>CHF</currency>", "<aliasCC>A-1</aliasCC>",
                "<expm>12</expm>", "<expy>30</expy>", "<pmethod>VIS</pmethod>", "<mobileOS>Android</mobileOS>",
                "<reqtype>SPL</reqtype>", "<cvv>123</cvv>", "<uppTransactionId>3D-9</uppTransactionId>"}) {
            // On failure the message names the missing part and shows the whole XML.
            assertTrue(part + " in " + xml, xml.contains(part));
        }
    }

    @Test
    public void theAnswerGivesTheTransactionOrTheServersError() throws Exception {
        // The handler reads answer[0] on every request, so each post gets the reply set just
        // before it.
        String[] answer = new String[1];
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // The exact byte length is declared, so the whole body has to be written before the
            // stream closes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The base URL ends in a slash so that endpoint names resolve beneath it.
            PaymentRepository repository = new PaymentRepository(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/"),
                    Collections.emptyMap());
            // The context on "/" answers every path, including XML_authorize.jsp.
            URL url = repository.endpoints.resolve("XML_authorize.jsp");
            answer[0] = "<authorizationService><body><transaction><response><uppTransactionId>T-5</uppTransactionId>"
                    + "<aliasCC>A-2</aliasCC></response></transaction></body></authorizationService>";
            // The body sent does not matter here, because only the reply is read.
            ParamsRequest authorized = repository.post(url, "<x/>");
            // A success reply becomes a pair, with aliasCC as the key and uppTransactionId as the
            // value.
            assertEquals("A-2", authorized.key);
            assertEquals("T-5", authorized.value);

            // The error element replaces response here and carries code 1403, acquirer code 05 and
            // transaction T-6.
            answer[0] = "<authorizationService><body><transaction><error><errorCode>1403</errorCode>"
                    + "<errorMessage>declined</errorMessage><acqErrorCode>05</acqErrorCode><uppTransactionId>T-6</uppTransactionId>"
                    + "</error></transaction></body></authorizationService>";
            try {
                repository.post(url, "<x/>");
                // fail throws an AssertionError, which is not an Exception, so the catch below
                // does not swallow it.
                fail("the error answer is thrown");
            } catch (Exception e) {
                // If post throws any other exception type, this cast fails and so does the test.
                BackendException error = (BackendException) e;
                assertEquals(1403, error.errorCode);
                assertEquals("T-6", error.transactionId);
                // acqErrorCode is kept in details under its element name.
                assertEquals("05", error.details.get("acqErrorCode"));
            }
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails, and 0 means
            // open exchanges are not waited for.
            server.stop(0);
        }
    }
}
