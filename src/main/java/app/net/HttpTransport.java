package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import ch.datatrans.payment.exception.BackendException;
import kotlin.io.ByteStreamsKt;

/** Shared settings and checks of the payment server's HTTP connections. */
public final class HttpTransport {
    /** Socket factory for https connections; null keeps the platform's default. */
    public static SSLSocketFactory sslFactory;

    private HttpTransport() {
    }

    /** Stops a request between its steps once the thread running it has been interrupted. */
    public static void checkpoint() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("The request was cancelled.");
        }
    }

    /**
     * Turns a refused request (HTTP 4xx) into the server's error: its JSON body
     * {"error": {"code": ..., "message": ...}} when it has one, else the status code alone.
     */
    public static void handleError(int statusCode, InputStream errorStream) throws BackendException, IOException {
        String code = String.valueOf(statusCode);
        String message = "HTTP " + statusCode;
        if (errorStream != null) {
            String body = new String(ByteStreamsKt.readBytes(errorStream), StandardCharsets.UTF_8);
            try {
                JSONObject error = new JSONObject(body).getJSONObject("error");
                code = error.optString("code", code);
                message = error.optString("message", message);
            } catch (JSONException e) {
                // not a JSON error body: keep the status code
            }
        }
        throw new BackendException(message, code, statusCode, null, Collections.<String, String>emptyMap());
    }
}
