/*
 * Checked failure that keeps the status code; its message reads, for example, "HTTP error with
 * code 404 appeared: Not Found", with "null" in place of a missing message.
 */
package app.net.error;

public class HttpStatusException extends HttpException {

    public final int statusCode;

    public HttpStatusException(String message, int statusCode) {
        super(new StringBuilder()
                .append("HTTP error with code ").append(statusCode).append(" appeared: ")
                .append(message == null ? "null" : message).toString());
        this.statusCode = statusCode;
    }
}
