/*
 * Checked failure carrying only a message; it does not extend HttpException.
 */
package app.net.error;

public class InvalidResponseException extends Exception {

    public InvalidResponseException(String detailMessage) {
        super(detailMessage);
    }

}
