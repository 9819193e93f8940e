/*
 * Drives customer deletion through the UI against the backend. After login it opens the profile
 * tab, taps delete and confirms the dialog. It then checks that purchases, the backend's customer,
 * the device pairing and the stored customer are all gone, and that the app restarts into
 * onboarding.
 */
package app.customer.delete;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.onboarding.OnboardingFragment;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.SplashActivity;

public class DeleteCustomerTest extends AppTestBase {

    @Test
    public void deletingTheCustomerClearsTheDeviceAndReturnsToOnboarding() throws Exception {
        MainActivity main = logIn("+41791230601");
        main.bottomNavigation.setSelectedItemId(R.id.nav_profile);
        // Idling the main looper runs the queued navigation, so the profile screen's delete button
        // exists before findViewById.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.deleteCustomerButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SplashActivity splash = next();
        assertTrue(app().getComponent().getPurchaseStorage().getPurchases().isEmpty());
        assertNull(backend.customer("+41791230601"));
        assertFalse(app().getComponent().getDevicePairService().isPaired());
        assertNull(app().getComponent().getPersonalDataStorage().getCustomer());
        // next() is taken first as the splash activity, then as the main activity after it. Idling
        // again lets the onboarding fragment attach to the container.
        MainActivity onboarding = next();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onboarding.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OnboardingFragment);
    }
}
