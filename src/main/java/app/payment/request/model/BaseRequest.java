/*
 * Abstract base that holds the session id shared by request models.
 */
package app.payment.request.model;

public abstract class BaseRequest {
    public final String sessionId;

    public BaseRequest(String sessionId) {
        this.sessionId = sessionId;
    }
}
