/*
 * Checks that a finished purchase makes the home screen ask for an app rating once. The success
 * screen is started as the order overview would start it, and after its delayed exit the home
 * intent it launches carries "appRatingDialog.ShouldShow". Starting home with that intent shows
 * the rating dialog, and its negative button dismisses it. Starting home again with the same
 * intent opens no further dialog.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.buy.BuySuccessScreen;

public class RatingDialogTest extends AppTestBase {

    @Test
    public void afterABuyTheHomeScreenAsksForARatingUntilItIsPutOff() throws Exception {
        pairedCustomer("+41795550501", 0, false);
        startHome();
        // the success screen the order overview opens after a payment
        BuySuccessScreen success = start(new Intent(app(), BuySuccessScreen.class)
                .putExtra("text", R.string.payment_success).putExtra("nxtInt", MainActivity.class));
        // exitPending shows that the success screen has scheduled its exit.
        waitFor(() -> success.exitPending);
        // Idling the main looper for 5 seconds lets the delayed exit run and start the home
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent home = shadowOf(app()).getNextStartedActivity(); // the last one started
        // The flag on the home intent is what makes the home screen show the rating request.
        assertTrue(home.getBooleanExtra("appRatingDialog.ShouldShow", false));

        start(home);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(app().getString(R.string.ratingDialogTitle)));
        // The negative button puts the rating off, and idling lets the dialog close.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());

        // The number of shown dialogs is recorded so that restarting home can be checked to add
        // none.
        int shown = ShadowDialog.getShownDialogs().size();
        start(home);
        // The same intent still carries the flag, yet no new dialog appears, so putting it off is
        // remembered.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
