/*
 * Checks that the main screen shows the backend's current notifications one after another as
 * dialogs. A button with a link opens that link, and a message without buttons gets a neutral
 * button that closes it. Messages already seen are not shown again, even when they come from the
 * kept reply. The class starts its own BackendStub and points the backendBaseUrl property at it,
 * then points the property back at the shared backend after its tests.
 */
package ch.dravitor.mobile.android.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.typesafe.config.ConfigFactory;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import stub.backend.BackendStub;

public class PullNotificationsTest extends AppTestBase {

    /** Notifications go to every device, so this test has a stand-in of its own. */
    private static BackendStub own;

    @BeforeClass
    public static void startOwnBackend() throws Exception {
        // JUnit runs the base class's startBackend first, so this setting overrides that one;
        // invalidating the config cache makes the new URL take effect.
        own = new BackendStub().start(0);
        System.setProperty("backendBaseUrl", own.baseUrl());
        ConfigFactory.invalidateCaches();
    }

    @AfterClass
    public static void stopOwnBackend() {
        own.stop();
        // Restores the shared backend's URL so that later test classes reach it again.
        System.setProperty("backendBaseUrl", backend.baseUrl());
        ConfigFactory.invalidateCaches();
    }

    /**
     * Dialogs that were shown stay in the list, so the count grows through the test; this waits
     * for the given total and returns the latest dialog.
     */
    private static AlertDialog dialogShown(int count) {
        waitFor(() -> ShadowDialog.getShownDialogs().size() == count);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theMainScreenShowsEachMessageOnceAsADialogWithItsButtons() {
        Date now = new Date();
        // Both messages are active from one minute ago until one hour ahead, so both are current
        // when the main screen starts.
        own.addNotification("once", new Date(now.getTime() - 60_000), new Date(now.getTime() + 3_600_000), "Works",
                "Line 3 runs late.", new BackendStub.Button("primary", "Details", "https://example.com/works"));
        own.addNotification("once", new Date(now.getTime() - 60_000), new Date(now.getTime() + 3_600_000), "Hello",
                "Welcome.");
        MainActivity main = start(new Intent(app(), MainActivity.class));

        AlertDialog first = dialogShown(1);
        assertTrue(texts(first.getWindow().getDecorView()).contains("Line 3 runs late."));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button started an activity for its link.
        assertEquals("https://example.com/works", shadowOf(app()).getNextStartedActivity().getDataString());
        // the message without buttons comes next, with an Ok button
        AlertDialog second = dialogShown(2);
        assertTrue(texts(second.getWindow().getDecorView()).contains("Welcome."));
        second.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());

        // seen messages are not shown again; the backend's reply is kept for when it can't be reached
        NotificationsService service = App.getComponent().getNotificationsService();
        // Stopping the backend leaves only the kept reply, and resetting hasSeenItThisRound lets
        // getMessages fetch again in this round.
        own.stop();
        service.hasSeenItThisRound = false;
        // Both messages still come back, read from the kept reply.
        assertEquals(2, service.getMessages().size());
        start(new Intent(app(), MainActivity.class));
        waitFor(() -> true);
        // The total stays at two, so no new dialog appeared for the messages already seen.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
