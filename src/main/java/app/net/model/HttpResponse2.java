/*
 * Plain response holder whose getters read the public fields; DelegatingResponse overrides those
 * getters, so code that reads the fields directly skips the forwarding.
 */
package app.net.model;

import java.util.Map;

public class HttpResponse2 {
    public Map<String, String> headers;
    public int statusCode;
    public String statusMessage;
    public byte[] rawBody; // raw response body
    public Object parsedBody; // parsed value

    public byte[] getRawBody() {
        return rawBody;
    }

    public Object getParsedBody() {
        return parsedBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setParsedBody(Object parsedBody) {
        this.parsedBody = parsedBody;
    }
}
