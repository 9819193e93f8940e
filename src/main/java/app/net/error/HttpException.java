/*
 * Common checked base for HTTP failures, built from a message, a cause, or neither.
 */
package app.net.error;

public abstract class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException() {
        super();
    }
}
