/*
 * HttpException built only from a cause that it wraps.
 */
package app.net.error;

public class WrappedHttpException extends HttpException {

    public WrappedHttpException(Throwable cause) {
        super(cause);
    }

}
