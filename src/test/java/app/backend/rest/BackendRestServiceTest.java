/*
 * Runs BackendRestService against an in-process JDK HttpServer on a loopback port chosen by the
 * system, checking how requests are formed and how responses and failing statuses are handled. The
 * server's handler stores the method, path, raw query, content type and body of the latest
 * request, then answers with reply and replyStatus, which a test sets before its call. The tests
 * cover parameter order in GET queries, the JSON body of POSTs, ForbiddenException and the
 * onboarding flag on 403, IOException on other failing statuses, and which FAILURE responses are
 * thrown.
 */
package app.backend.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import app.backend.rest.model.ServiceResponse;
import app.backend.rest.model.error.ResponseException;
import app.core.UrlUtils;
import app.di.ServiceContainer;

import ch.dravitor.mobile.android.App;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class BackendRestServiceTest {

    /**
     * The device parameters in the order the service writes them into a query, ahead of the
     * caller's own parameters.
     */
    private static final List<String> DEVICE_PARAMS = Arrays.asList(
            "deviceId", "deviceType", "deviceMake", "appLanguage", "appVersion", "appName", "osName", "osVersion");

    private HttpServer server;
    /**
     * Volatile because the test thread writes these while the server's handler thread reads them.
     */
    private volatile int replyStatus = 200;
    private volatile String reply = "{\"status\":\"SUCCESS\",\"severity\":\"INFO\",\"message\":\"ok\"}";
    private String method;
    private String path;
    private String query;
    private String contentType;
    private String body;

    @Before
    public void startServer() throws IOException {
        // Robolectric reports no free space unless told; the disk cache sizes itself from it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only paths under /api/ are answered, which matches the base URL given to the service.
        server.createContext("/api/", exchange -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // The body is read in full before the reply is sent; for a GET it is empty.
            body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The content length is the exact byte count of the UTF-8 reply.
            exchange.sendResponseHeaders(replyStatus, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    /** Built as ServiceContainer builds it, against the in-test server. */
    private BackendRestService service() {
        ServiceContainer c = App.getComponent();
        // Takes the http client, parameter service and device info storage from the app component,
        // but points the base URL at the local server.
        return new BackendRestService(c.getHttp(), c.getRestParametersService(),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/api/", c.getDeviceInfoStorage());
    }

    @Test
    public void getCarriesDeviceParametersThenCallerParametersInTheQuery() throws Exception {
        reply = "{\"status\":\"SUCCESS_WITH_WARNING\",\"severity\":\"WARNING\",\"message\":\"check\"}";
        BackendRestService s = service();
        List<NameValuePair> params = Collections.<NameValuePair>singletonList(new BasicNameValuePair("devicePassword", "pw 1"));

        ServiceResponse response = s.parseResponse(s.sendGet(UrlUtils.toUrlWithPath(s.baseUrl, "getCustomerData"), params));

        assertEquals("GET", method);
        assertEquals("/api/getCustomerData", path);
        assertEquals("", body);
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        // Splits the raw query into names and decoded values, keeping their order so it can be
        // compared with the expected list; each pair is assumed to contain "=".
        for (String pair : query.split("&")) {
            names.add(pair.substring(0, pair.indexOf('=')));
            values.add(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        List<String> expected = new ArrayList<>(DEVICE_PARAMS);
        expected.add("devicePassword");
        assertEquals(expected, names);
        assertEquals("Android", values.get(names.indexOf("osName")));
        // URL decoding restores the space in "pw 1".
        assertEquals("pw 1", values.get(names.indexOf("devicePassword")));
        // Index 0 holds deviceId, the first of the device parameters, which must not be empty.
        assertFalse(values.get(0).isEmpty());

        assertEquals(ServiceResponse.Status.SUCCESS_WITH_WARNING, response.status);
        assertEquals(ServiceResponse.Severity.WARNING, response.severity);
        assertEquals("check", response.message);
    }

    @Test
    public void postsSendOneJsonObjectOfDeviceParametersAndCallerFields() throws Exception {
        BackendRestService s = service();
        JSONObject fields = new JSONObject();
        fields.put("devicePassword", "pw");
        fields.put("email", "a@b.ch");

        s.sendWithParams(UrlUtils.toUrlWithPath(s.baseUrl, "changeEmail"), fields);

        assertEquals("POST", method);
        assertEquals("/api/changeEmail", path);
        // The content type is the failure message, and startsWith also accepts a charset suffix.
        assertTrue(contentType, contentType.startsWith("application/json"));
        JSONObject sent = (JSONObject) JSONValue.parse(body);
        // A JSON object has no order, so here only the presence of the device parameters is
        // checked.
        assertTrue(sent.keySet().containsAll(DEVICE_PARAMS));
        assertEquals("pw", sent.get("devicePassword"));
        assertEquals("a@b.ch", sent.get("email"));

        // Form-style parameters are posted as the same kind of JSON object.
        s.sendPost(UrlUtils.toUrlWithPath(s.baseUrl, "pairDevice"),
                Collections.<NameValuePair>singletonList(new BasicNameValuePair("pin", "1234")));
        sent = (JSONObject) JSONValue.parse(body);
        assertEquals("/api/pairDevice", path);
        assertEquals("1234", sent.get("pin"));
        assertTrue(sent.keySet().containsAll(DEVICE_PARAMS));
    }

    @Test
    public void forbiddenResetsTheAppAndOtherErrorsAreIoExceptions() throws Exception {
        BackendRestService s = service();
        replyStatus = 500;
        try {
            // Passing null sends no caller parameters.
            s.sendPost(UrlUtils.toUrlWithPath(s.baseUrl, "synchronize"), null);
            fail("500 must fail");
        } catch (ForbiddenException e) {
            fail("500 is no ForbiddenException");
        } catch (IOException expected) {
            // the failure itself
        }
        // A 500 must leave the onboarding flag false, so no reset happened.
        assertFalse(App.getComponent().getSharedPreferencesStorage().getPreferences().getBoolean("hasSeenOnBoarding", false));

        replyStatus = 403;
        try {
            s.sendPost(UrlUtils.toUrlWithPath(s.baseUrl, "synchronize"), null);
            fail("403 must fail");
        } catch (ForbiddenException expected) {
            // the device is unknown to the backend
        }
        // After a 403 the onboarding flag is true, and this is how the test sees the reset.
        assertTrue(App.getComponent().getSharedPreferencesStorage().getPreferences().getBoolean("hasSeenOnBoarding", false));
    }

    @Test
    public void failureWithErrorSeverityIsThrownAndMilderFailuresAreReturned() {
        BackendRestService s = service();
        try {
            s.parseResponse("{\"status\":\"FAILURE\",\"severity\":\"ERROR\",\"message\":\"no such customer\"}");
            fail("FAILURE with ERROR must throw");
        } catch (ResponseException e) {
            assertEquals("no such customer", e.getMessage());
        }
        // FAILURE with WARNING severity is returned as a response and not thrown.
        ServiceResponse warning = s.parseResponse("{\"status\":\"FAILURE\",\"severity\":\"WARNING\",\"message\":\"later\"}");
        assertEquals(ServiceResponse.Status.FAILURE, warning.status);
    }
}
