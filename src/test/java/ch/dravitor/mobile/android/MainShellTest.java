/*
 * Checks the main screen's shell. The bottom navigation switches the fragment in the container,
 * and back returns to the tab before it and reselects that tab's item. The home tab keeps the app
 * bar hidden, while the profile tab shows the toolbar with its title. The strLogin and strIdentify
 * extras show onboarding and start the phone input or the identify options. Tabs are switched
 * through open, which selects an item and idles the main looper so that shown reads the container
 * only after the change has run.
 */
package ch.dravitor.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import app.abo.card.FeatureCardsFragment;
import app.onboarding.OnboardingFragment;
import ch.dravitor.mobile.android.ui.identify.IdentifyOptionsActivity;
import ch.dravitor.mobile.android.ui.input.PhoneInputActivity;
import f.b.a.a.k.options.OptionsFragment;
import profile.ui.MyProfileFragment;

public class MainShellTest extends AppTestBase {

    private static Fragment open(MainActivity main, int tab) {
        main.bottomNavigation.setSelectedItemId(tab);
        // Without idling, the fragment change caused by the selection may still be pending, and
        // shown would return the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return shown(main);
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void theBottomNavigationOpensHomeProfileAndOptions() throws Exception {
        pairedCustomer("+41795550601", 0, false);
        MainActivity main = startHome();
        assertTrue(open(main, R.id.nav_profile) instanceof MyProfileFragment);
        assertTrue(open(main, R.id.nav_options) instanceof OptionsFragment);
        // back shows the tab before and selects its item
        main.onBackPressed();
        // Idling lets back's fragment change run before the selected item is read, so the
        // assertion sees the profile item again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_profile, main.bottomNavigation.getSelectedItemId());
        assertTrue(open(main, R.id.nav_home) instanceof FeatureCardsFragment);
    }

    @Test
    public void eachTabShowsAloneWithItsToolbarAndBackBringsTheTabBefore() throws Exception {
        pairedCustomer("+41795550603", 0, false);
        MainActivity main = startHome();
        Fragment home = shown(main);
        open(main, R.id.nav_profile);
        // the home tab, which hides the app bar, is stopped under the profile and its toolbar
        assertFalse(home.isResumed() || home.isVisible());
        assertTrue(main.toolbarTitle.isShown());
        assertEquals(main.getString(R.string.myProfile), main.toolbarTitle.getText().toString());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The very same instance comes back, so the home fragment was kept while profile showed
        // rather than built anew.
        assertSame(home, shown(main));
        assertTrue(home.isResumed());
        // isShown is false once the app bar is hidden again for the home tab.
        assertFalse(main.appBar.isShown());
        assertEquals(R.id.nav_home, main.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void anUnpairedDeviceSeesOnboardingWithoutNavigationAndTheLogInWhenAskedFor() {
        // as the options' reset and the support screen open it
        MainActivity main = start(new Intent(app(), MainActivity.class).putExtra("strLogin", true));
        assertTrue(shown(main) instanceof OnboardingFragment);
        assertEquals(View.GONE, main.findViewById(R.id.bottom_navigation_view).getVisibility());
        // The login extra makes the main screen start the phone input during its own start-up, so
        // the intent is already recorded and is read without waiting.
        assertEquals(PhoneInputActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPairedDeviceAskedToIdentifyItsCustomerSeesTheIdentifyOptions() throws Exception {
        // A null start gives the customer no ticket.
        pairedCustomer("+41795550602", null, false);
        // as the PIN screen opens it for a phone number without customer data
        MainActivity main = start(new Intent(app(), MainActivity.class).putExtra("strIdentify", true));
        assertTrue(shown(main) instanceof OnboardingFragment);
        // Even though the device is paired, the identify extra still shows onboarding and starts
        // the identify options.
        assertEquals(IdentifyOptionsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
