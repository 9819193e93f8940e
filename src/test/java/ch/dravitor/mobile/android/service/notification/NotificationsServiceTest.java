/*
 * Checks how NotificationsService handles a cached reply. Given only preferences, getMessages
 * parses the reply stored under cached-notifications, and a second call in the same round returns
 * nothing. filterMessagesThatNeedToBeShown drops messages outside their active window, and after
 * markAsSeen it drops seen ones of type once but keeps permanent ones.
 */
package ch.dravitor.mobile.android.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.storage.SharedPrefsStorage;
import ch.dravitor.mobile.android.service.notification.model.PullMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsServiceTest {

    /**
     * Builds one message as JSON with the given id, type and active window, a title in three
     * languages, and a single primary button linking to a fixed URL.
     */
    private static String message(int id, String type, String from, String to) {
        return "{\"id\":" + id + ",\"notificationType\":\"" + type + "\",\"activeFrom\":\"" + from + "\","
                + "\"activeTo\":\"" + to + "\",\"notificationTitle\":{\"en\":\"Title\",\"de\":\"Titel\",\"fr\":\"Titre\"},"
                + "\"buttons\":[{\"type\":\"primary\",\"label\":{\"en\":\"Open\"},"
                + "\"action\":{\"type\":\"link\",\"link\":\"https://example.com\"}}]}";
    }

    @Test
    public void showsCurrentMessagesFromTheLastReplyAndHidesSeenOnesUnlessPermanent() {
        SharedPrefsStorage preferences = new SharedPrefsStorage(RuntimeEnvironment.getApplication());
        // the backend cannot be reached, so the last reply is used
        preferences.putString("cached-notifications", "{\"status\":\"SUCCESS\",\"severity\":\"INFO\",\"notifications\":["
                + message(1, "once", "2000-01-01T00:00:00", "2999-01-01T00:00:00") + ","
                + message(2, "permanent", "2000-01-01T00:00:00", "2999-01-01T00:00:00") + ","
                + message(3, "once", "2000-01-01T00:00:00", "2001-01-01T00:00:00") + "]}");
        NotificationsService service = new NotificationsService(null, null, preferences);

        List<PullMessage> messages = service.getMessages();
        // All three messages are returned, including the expired one; filtering is a separate
        // step.
        assertEquals(3, messages.size());
        assertEquals("Titel", messages.get(0).getNotificationTitle().getDe());
        assertEquals("https://example.com", messages.get(0).getButtons().get(0).getAction().getLink());
        // fetched once per round
        assertTrue(service.getMessages().isEmpty());

        List<PullMessage> shown = service.filterMessagesThatNeedToBeShown(messages);
        // Message 3 ended in 2001, so only messages 1 and 2 are inside their window.
        assertEquals(2, shown.size());
        service.markAsSeen(1);
        service.markAsSeen(2);
        shown = service.filterMessagesThatNeedToBeShown(messages);
        // With both marked seen, the once message 1 drops out and only the permanent message 2
        // stays.
        assertEquals(1, shown.size());
        assertEquals(2, shown.get(0).getId());
    }
}
