/*
 * Wraps a response in a DelegatingResponse, and returns null rather than a wrapper when given
 * null.
 */
package app.net.model;

public final class ErrorFactory {

    public static HttpResponse2 wrap(String defaultBody, HttpResponse2 response) {
        if (response != null) {
            return new DelegatingResponse(defaultBody, response);
        }
        return null;
    }
}
