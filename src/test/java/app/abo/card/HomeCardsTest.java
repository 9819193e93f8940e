/*
 * Robolectric tests of the home screen's feature cards. They check that the cards sync again when
 * home shows after the last sync has aged, that the periodic refresh marks the card not synced
 * while offline, that a refunded ticket leads to the empty state, and which colour the card takes
 * for a set of validity flags. The helpers reach the home fragment through the main activity's
 * container and treat the first adapter card as the season ticket card. Tab switches go through
 * the bottom navigation and then idle the main looper, so the posted fragment work has run before
 * anything is checked.
 */
package app.abo.card;

import static ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView.ValidityState.FUTURE_VALID;
import static ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView.ValidityState.INVALID;
import static ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView.ValidityState.NOT_CONFIRMED_ADDRESS;
import static ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView.ValidityState.NOT_SYNCED;
import static ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView.ValidityState.RENEWABLE;
import static ch.dravitor.mobile.android.ui.cards.torrabex.TorraBexView.ValidityState.VALID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Date;
import java.util.EnumSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.SplashActivity;
import stub.backend.Customer;

public class HomeCardsTest extends AppTestBase {

    /**
     * The cast holds only while home is the fragment in R.id.container; with another tab shown it
     * throws ClassCastException.
     */
    private static FeatureCardsFragment home(MainActivity main) {
        return (FeatureCardsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static TorraBexFragment card(MainActivity main) {
        // Relies on the season ticket card being the first card in the adapter.
        return (TorraBexFragment) home(main).adapter.cards.get(0);
    }

    private static void open(MainActivity main, int tab) {
        main.bottomNavigation.setSelectedItemId(tab);
        // Selecting a tab posts its work to the main looper, and Robolectric runs that work only
        // when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int colour(int id) {
        return ContextCompat.getColor(app(), id);
    }

    @Test
    public void theCardsAreSyncedWhenHomeShowsAgainAfterTwoMinutesAndRefreshedEvery30Seconds() throws Exception {
        Customer anna = pairedCustomer("+41795550101", 0, false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] intent = new Intent[1];
        // The splash screen starts the next activity by itself; its intent is read from the shadow
        // application and reused, so MainActivity gets the same extras.
        waitFor(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent[0]).setup();
        MainActivity main = controller.get();
        waitFor(() -> home(main).adapter != null);
        assertEquals(2, home(main).adapter.getCount());
        assertEquals(colour(R.color.valid_abo), card(main).getCardColor());

        // a ticket bought elsewhere shows, as the next one, when home shows again later
        controller.pause().stop();
        backend.addTicket(anna, LocalDate.now().plusYears(1).toString(), false, 2);
        // Dating the last sync three minutes back puts it past the two minutes in the test name,
        // so the following resume must sync.
        home(main).presenter.lastSync = new Date(System.currentTimeMillis() - 3 * 60_000);
        controller.start().resume();
        waitFor(() -> card(main).ticket.others.size() == 1);

        // offline, the next refresh marks the card as not synced
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Advancing the main looper 30 seconds fires one refresh, and with no active network that
        // refresh cannot reach the backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> card(main).validityFlags.contains(NOT_SYNCED));
        assertEquals(colour(R.color.not_confirmed), card(main).getCardColor());
    }

    @Test
    public void whenTheTicketIsGoneHomeShowsTheEmptyState() throws Exception {
        Customer anna = pairedCustomer("+41795550102", 0, false);
        MainActivity main = startHome();
        // The ticket vanishes only in the stub backend; switching to options and back to home
        // makes the app load the orders again.
        anna.orders.get(0).refunded = true;
        open(main, R.id.nav_options);
        open(main, R.id.nav_home);
        waitFor(() -> home(main).emptyView.getVisibility() == View.VISIBLE);
        assertTrue(texts(home(main).emptyView).contains(main.getString(R.string.no_tickets_available)));
        assertEquals(View.GONE, home(main).fullSizeProgress.getVisibility());
    }

    @Test
    public void theCardColourFollowsTheValidityStates() {
        // The fragment is never attached; getCardColor only needs the flags set here.
        TorraBexFragment card = new TorraBexFragment();
        card.validityFlags = EnumSet.of(VALID, NOT_CONFIRMED_ADDRESS);
        // An unconfirmed address outweighs VALID.
        assertEquals(colour(R.color.not_confirmed), card.getCardColor());
        card.validityFlags = EnumSet.of(INVALID, RENEWABLE, NOT_SYNCED);
        // INVALID outweighs both RENEWABLE and NOT_SYNCED.
        assertEquals(colour(R.color.invalid_abo), card.getCardColor());
        card.validityFlags = EnumSet.of(VALID, FUTURE_VALID, NOT_SYNCED);
        // FUTURE_VALID outweighs NOT_SYNCED, whereas NOT_SYNCED alone on a valid card gives
        // not_confirmed, as the first test shows.
        assertEquals(colour(R.color.future_valid_background), card.getCardColor());
    }
}
