/*
 * Response view that forwards the raw body, parsed body, status code, status message and
 * parsed-body setter to a wrapped response, so setting a parsed body here changes the wrapped one.
 * Its own inherited fields stay unset, so reading headers or other fields directly gives the
 * wrapper's empty values.
 */
package app.net.model;

public class DelegatingResponse extends HttpResponse2 {

    public HttpResponse2 delegate;

    public DelegatingResponse(String defaultBody, HttpResponse2 source) {
        this.delegate = source;
    }

    @Override
    public byte[] getRawBody() {
        return this.delegate.getRawBody();
    }

    @Override
    public Object getParsedBody() {
        return this.delegate.getParsedBody();
    }

    @Override
    public int getStatusCode() {
        return delegate.getStatusCode();
    }

    @Override
    public String getStatusMessage() {
        return delegate.getStatusMessage();
    }

    @Override
    public void setParsedBody(Object parsedBody) {
        this.delegate.setParsedBody(parsedBody);
    }
}
