/*
 * Holds one notification: its id, its type, an active window from activeFrom to activeTo, a
 * trilingual title and message, and a list of MessageButton. Every field is public and set by the
 * constructor. Each getter returns the stored reference, so a caller shares the Date objects and
 * the button list with this message; they are not copied.
 */
package ch.dravitor.mobile.android.service.notification.model;

import ch.dravitor.mobile.android.service.data.model.TrilingualText;

import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public class PullMessage {

    public int id;
    public String notificationType;
    public Date activeFrom;
    public Date activeTo;
    public TrilingualText notificationTitle;
    public TrilingualText notificationMessage;
    public List<MessageButton> buttons;

    public PullMessage(int id, String notificationType, Date activeFrom, Date activeTo, TrilingualText notificationTitle, TrilingualText notificationMessage, List<MessageButton> buttons) {
        this.id = id;
        this.notificationType = notificationType;
        this.activeFrom = activeFrom;
        this.activeTo = activeTo;
        this.notificationTitle = notificationTitle;
        this.notificationMessage = notificationMessage;
        this.buttons = buttons;
    }

    public Date getActiveFrom() {
        return activeFrom;
    }

    public Date getActiveTo() {
        return activeTo;
    }

    public List<MessageButton> getButtons() {
        return buttons;
    }

    public int getId() {
        return id;
    }

    public TrilingualText getNotificationMessage() {
        return notificationMessage;
    }

    public TrilingualText getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationType() {
        return notificationType;
    }
}
