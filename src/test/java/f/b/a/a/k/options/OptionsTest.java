/*
 * Exercises the options tab of the main screen. The first test checks the version label and where
 * each link button leads, and that turning the voucher switch hides the voucher card on the home
 * tab. The second test resets the app and checks that the device is unpaired and local customer
 * and purchase data are cleared. It also checks that the onboarding-seen flag is kept and that the
 * restarted main activity shows onboarding.
 */
package f.b.a.a.k.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

import app.customer.serializer.CustomerStorage;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.options.HelpActivity;
import ch.dravitor.mobile.android.ui.settings.InfoActivity;

public class OptionsTest extends AppTestBase {

    /** The options tab of the main screen's bottom navigation. */
    private static OptionsFragment openOptions(MainActivity main) {
        main.bottomNavigation.setSelectedItemId(R.id.nav_options);
        // The tab switch is posted to the main looper, so it must run before the fragment can be
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The options fragment is found by a tag built from the menu item id, "fragment" plus the
        // id.
        return (OptionsFragment) main.getSupportFragmentManager().findFragmentByTag("fragment" + R.id.nav_options);
    }

    private static String nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Activity starts have a component and view-link starts have only data, so one string
        // covers both the screens and the URLs below.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void optionsOpenHelpAboutPrivacyAndTermsAndTheSwitchRemovesTheVoucherCard() throws Exception {
        pairedCustomer("+41791230201", 0, false);
        MainActivity main = startHome();
        // The voucher card text must be present before the switch is toggled, or the later
        // assertFalse would prove nothing.
        assertTrue(texts(main.getWindow().getDecorView()).contains("Open voucher portal"));
        OptionsFragment options = openOptions(main);
        assertEquals(main.getString(R.string.appVersion, options.appInfoService.getVersionName()), options.appVersion.getText().toString());

        options.helpButton.performClick();
        assertEquals(HelpActivity.class.getName(), nextStarted());
        options.aboutAppButton.performClick();
        assertEquals(InfoActivity.class.getName(), nextStarted());
        options.privacyPolicyButton.performClick();
        assertEquals(App.getConfig().getString("privacyPolicy"), nextStarted());
        options.termsAndConditionsButton.performClick();
        assertEquals(App.getConfig().getString("termsAndConditions"), nextStarted());

        options.voucherCardSwitch.performClick();
        main.bottomNavigation.setSelectedItemId(R.id.nav_home);
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting for the customer's name ensures the home tab has been rebuilt before the voucher
        // card's absence is checked.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Anna Muster"));
        assertFalse(texts(main.getWindow().getDecorView()).contains("Open voucher portal"));
    }

    @Test
    public void resetUnpairsClearsTheLocalDataAndReturnsToOnboarding() throws Exception {
        pairedCustomer("+41791230202", 0, false);
        OptionsFragment options = openOptions(startHome());
        CustomerStorage customer = App.getComponent().getPersonalDataStorage();

        options.resetButton.performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE); // unpairDevice
        waitFor(() -> !App.getComponent().getDevicePairService().isPaired());
        // Unpairing and the activity restart are separate asynchronous steps, so both are awaited.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);

        assertNull(customer.getCustomer());
        assertTrue(App.getComponent().getPurchaseStorage().getAllPurchases().isEmpty());
        // Reading false as the default means the flag must have been stored as true and kept
        // through the reset.
        assertTrue(App.getComponent().getSharedPreferencesStorage().getPreferences().getBoolean("hasSeenOnBoarding", false));
        MainActivity main = null;
        // Every queued start intent is drained, and only the one carrying strLogin=true is
        // started; if none carries it, main stays null and the assertion below fails with an
        // exception.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getBooleanExtra("strLogin", false)) main = start(i);
        }
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof app.onboarding.OnboardingFragment);
    }
}
