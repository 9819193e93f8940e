/*
 * Mutable request description passed through the transports; the decorators read its options,
 * which may be null. Each constructor that takes no id assigns a random UUID string.
 */
package app.net.model;

import app.net.transport.BaseTransportConfig;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HttpRequest2 {
    public String requestId;
    public URI uri;
    public BaseTransportConfig options;
    public byte[] body;
    public String contentType;
    public String encoding; // charset of the body, sent with the content type
    public Map<String, String> headers;
    public String method;

    public HttpRequest2(String requestId, URI uri) {
        this.requestId = requestId;
        this.uri = uri;
    }

    public HttpRequest2(URI uri) {
        this.requestId = UUID.randomUUID().toString();
        this.uri = uri;
    }

    public HttpRequest2() {
        this.requestId = UUID.randomUUID().toString();
    }

    /**
     * Creates the header map on first call, so callers can add headers straight to the returned
     * map.
     */
    public Map<String, String> getHeaders() {
        if (headers == null) {
            headers = new HashMap<>();
        }
        return headers;
    }

}
