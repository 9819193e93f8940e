package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import ch.datatrans.payment.exception.BackendException;

/** Plain HTTP POST to the payment server. */
public final class HttpClient {
    public static final HttpClient INSTANCE = new HttpClient();

    private static final int TIMEOUT_MILLIS = 30_000;

    /**
     * Posts the body and returns the response stream. A refused request (4xx) throws the server's
     * error; a server failure (5xx) throws IOException.
     *
     * @param headers further request headers, or null
     * @param useTransportSocketFactory whether an https connection uses HttpTransport.sslFactory
     */
    public InputStream post(URL url, Map<String, String> headers, String contentType, byte[] body,
            boolean useTransportSocketFactory) throws IOException, BackendException {
        HttpTransport.checkpoint();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (useTransportSocketFactory && connection instanceof HttpsURLConnection && HttpTransport.sslFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(HttpTransport.sslFactory);
        }
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        HttpTransport.checkpoint();
        int status = connection.getResponseCode();
        if (status >= 400 && status < 500) {
            HttpTransport.handleError(status, connection.getErrorStream());
        } else if (status >= 500) {
            throw new IOException("The payment server failed with HTTP " + status + ".");
        }
        return connection.getInputStream();
    }
}
