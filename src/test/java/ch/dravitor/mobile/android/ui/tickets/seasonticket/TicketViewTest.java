/*
 * Checks the full-screen ticket opened from the home screen's first feature card. It gives the
 * backend customer a tiny PNG photo, then waits until the card shows that photo. It then opens the
 * ticket activity through the QR code. It asserts the visible code and personal texts, the QR
 * payload prefix and full screen brightness.
 */
package ch.dravitor.mobile.android.ui.tickets.seasonticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;

import abo.card.TorraBexLayout;
import app.abo.card.FeatureCardsFragment;
import app.abo.card.TorraBexFragment;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import stub.backend.Customer;

public class TicketViewTest extends AppTestBase {

    @Test
    public void theTicketViewShowsQrCodeCodeNameAndPhotoAtFullBrightness() throws Exception {
        Customer anna = pairedCustomer("+41795550301", 0, false);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 ARGB bitmap compressed to PNG is enough to be a decodable photo while keeping the
        // Base64 payload small.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 text on one line, without inserted line breaks.
        anna.photo = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        anna.photoState = 2;
        String code = anna.orders.get(0).seasonTicketId;
        MainActivity main = startHome();
        TorraBexFragment card = (TorraBexFragment) ((FeatureCardsFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.container)).adapter.cards.get(0);
        TorraBexLayout layout = card.cardView.getAboContentView();
        // The photo loads asynchronously, so the QR click waits until the card shows it.
        waitFor(() -> layout.userPhoto.getVisibility() == View.VISIBLE);

        layout.findViewById(R.id.qrCodeContainer).performClick();
        // The click only records the intent; starting it here creates the ticket activity under
        // test.
        AboTicketActivity ticket = start(shadowOf(app()).getNextStartedActivity());
        ImageView photo = ticket.findViewById(R.id.userPhotoImageView);
        waitFor(() -> photo.getDrawable() != null);
        assertTrue(texts(ticket.getWindow().getDecorView()).containsAll(List.of(code, "Anna Muster", "1990-04-01")));
        // The decoded QR text must begin with "TB1|", then the season ticket id, then a separator.
        assertTrue(qrText(ticket.findViewById(R.id.qrCodeImageView)).startsWith("TB1|" + code + "|"));
        // The window brightness must be exactly 1.0, the maximum, while the ticket is shown.
        assertEquals(1.0f, ticket.getWindow().getAttributes().screenBrightness, 0);
    }
}
