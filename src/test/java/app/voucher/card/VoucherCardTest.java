/*
 * Checks the voucher card on the home screen for a paired customer. Its portal button starts a
 * VIEW intent whose URL begins with the backend's base URL followed by voucher?code=. With the
 * voucher service disabled, the home adapter holds a single card.
 */
package app.voucher.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import app.abo.card.FeatureCardsFragment;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;

public class VoucherCardTest extends AppTestBase {

    /**
     * Reads whatever fragment sits in the main container and casts it to the home cards fragment;
     * it is only called after startHome has waited for the customer's card.
     */
    private static FeatureCardsFragment home(MainActivity main) {
        return (FeatureCardsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void theVoucherCardOpensThePortalAtTheUrlFromTheBackend() throws Exception {
        pairedCustomer("+41795550401", 0, false);
        MainActivity main = startHome();
        // The card at index 1 is taken as the voucher card; index 0 holds the card that
        // openAboShop reads as the season-ticket card.
        VoucherCardFragment voucher = (VoucherCardFragment) home(main).adapter.cards.get(1);
        voucher.onboardingView.getOpenPortalButton().performClick();
        Intent[] opened = new Intent[1];
        // The click may start the activity only after background work, so the looper runs until an
        // intent appears; the one-element array lets the lambda hand that intent out.
        waitFor(() -> (opened[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertTrue(opened[0].getDataString().startsWith(backend.baseUrl() + "voucher?code="));
    }

    @Test
    public void aDisabledVoucherServiceShowsNoVoucherCard() throws Exception {
        pairedCustomer("+41795550402", 0, false);
        // This is set before startHome, so the home screen builds its cards with the service
        // already off.
        App.getComponent().getEnabledServicesStorage().setVoucherCardEnabled(false);
        MainActivity main = startHome();
        assertEquals(1, home(main).adapter.getCount());
    }
}
