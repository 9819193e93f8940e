/*
 * Service response carrying a list of PullMessage; the timestamp and both nonces go to
 * ServiceResponse, and the list is stored as given, without copying.
 */
package ch.dravitor.mobile.android.service.notification.model;

import app.backend.rest.model.ServiceResponse;

import java.util.List;

public class NotificationsResponse extends ServiceResponse {

    public List<PullMessage> notifications;

    public NotificationsResponse(String timestamp, String requestNonce, String responseNonce, List<PullMessage> notifications) {
        super(timestamp, requestNonce, responseNonce);
        this.notifications = notifications;
    }

    public List<PullMessage> getNotifications() {
        return notifications;
    }
}
