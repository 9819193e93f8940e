/*
 * Small helpers that pick a button of a given type out of a message and read a button's link.
 */
package ch.dravitor.mobile.android.service.notification;

import ch.dravitor.mobile.android.service.notification.model.ButtonAction;
import ch.dravitor.mobile.android.service.notification.model.MessageButton;
import ch.dravitor.mobile.android.service.notification.model.PullMessage;

public class NotificationsUtilityService {

    /**
     * Returns the last button whose type equals type, or null when the list is null or nothing
     * matches; type itself must not be null.
     */
    public MessageButton getButtonByType(PullMessage message, String type) {
        MessageButton targetButton = null;

        if (message.getButtons() == null) {
            return null;
        }

        for (MessageButton current : message.getButtons()) {
            if (type.equals(current.getType())) {
                targetButton = current;
            }
        }

        return targetButton;
    }

    public String getLink(MessageButton button) {
        ButtonAction action = button.getAction();
        if (action != null) {
            return action.getLink();
        }
        return null;
    }
}
