/*
 * HttpException that wraps a cause and takes no separate message.
 */
package app.net.error;

public class TransportException extends HttpException {

    public TransportException(Throwable cause) {
        super(cause);
    }

}
