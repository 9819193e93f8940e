package app.payment.request;

/** Exception that is thrown to indicate a failure while parsing an XML response. */
public final class ResponseParseException extends RuntimeException {
    public ResponseParseException(String message) {
        super(message);
    }

    public ResponseParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
