/*
 * Checks the profile tab against the backend's in-memory customer: the shown customer data,
 * registering an e-mail address with its unconfirmed and confirmed states, and editing personal
 * data through the form. Each test logs in with its own phone number. Each change is checked both
 * on screen and in the backend's customer record.
 */
package profile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.input.PersonalInfoInputActivity;
import stub.backend.Customer;

public class ProfileTest extends AppTestBase {

    @Test
    public void showsCustomerDataAndRegistersTheEmailUntilConfirmed() throws Exception {
        MainActivity main = logIn("+41791230501");
        main.bottomNavigation.setSelectedItemId(R.id.nav_profile);
        View root = main.getWindow().getDecorView();
        // The profile text joins name, street line, postal code with city and country, and birth
        // date. With no street known, the street line shows as a single space.
        waitFor(() -> texts(root).contains("Anna Muster\n \n4051 Basel, Switzerland\n1990-04-01"));
        MyProfileFragment profile = (MyProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);

        profile.registerEmailSwitchContainer.performClick();
        assertEquals(View.VISIBLE, profile.vEmailContainer.getVisibility());
        // An address that starts with a dot is refused in the app: the field shows an error.
        profile.etEmail.setText(".anna@example.org");
        profile.btnEmailValidation.performClick();
        assertNotNull(profile.tilEmailContainer.getError());
        profile.etEmail.setText("anna@example.org");
        profile.btnEmailValidation.performClick();
        // This dialog text is the backend's answer to an address change that is not yet confirmed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                        "Please confirm your e-mail address with the link we have sent you."));
        Customer customer = backend.customer("+41791230501");
        assertEquals("anna@example.org", customer.email);
        assertTrue(customer.emailEnabled);
        // The backend now holds the address with e-mail enabled, and the profile marks it as not
        // confirmed.
        assertEquals(View.VISIBLE, profile.vEmailNotConfirmed.getVisibility());

        // Confirms the address at the backend. Switching to home and back replaces the profile
        // fragment, so the new one loads the confirmed state.
        backend.verifyEmail("anna@example.org");
        main.bottomNavigation.setSelectedItemId(R.id.nav_home);
        shadowOf(Looper.getMainLooper()).idle();
        main.bottomNavigation.setSelectedItemId(R.id.nav_profile);
        shadowOf(Looper.getMainLooper()).idle();
        MyProfileFragment again = (MyProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> again.vEmailVerified.getVisibility() == View.VISIBLE);
        // Typing another address hides the confirmed mark and enables validation. Typing the
        // confirmed address again brings the mark back.
        again.etEmail.setText("anna.new@example.org");
        assertEquals(View.GONE, again.vEmailVerified.getVisibility());
        assertTrue(again.btnEmailValidation.isEnabled());
        again.etEmail.setText("anna@example.org");
        assertEquals(View.VISIBLE, again.vEmailVerified.getVisibility());

        // Switching e-mail off hides the input and is sent to the backend, which clears the
        // customer's e-mail flag.
        again.registerEmailSwitchContainer.performClick();
        waitFor(() -> again.vEmailContainer.getVisibility() == View.GONE);
        assertFalse(customer.emailEnabled);
    }

    @Test
    public void editsPersonalDataThroughTheFormAndTheBackend() throws Exception {
        MainActivity main = logIn("+41791230502");
        main.bottomNavigation.setSelectedItemId(R.id.nav_profile);
        View root = main.getWindow().getDecorView();
        // The edit button appears only after the profile data has loaded.
        waitFor(() -> root.findViewById(R.id.personalInfoEditButton) != null
                && root.findViewById(R.id.personalInfoEditButton).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.personalInfoEditButton).performClick();
        PersonalInfoInputActivity form = next();
        form.lastNameInput.setText("Beispiel");
        form.streetInput.setText("Rheinweg");
        form.streetNoInput.setText("7");
        form.findViewById(R.id.btnContinuePersonal).performClick();
        assertTrue(form.isFinishing());
        // Hands the form's result back to the main activity by hand, as Robolectric does not
        // deliver it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The backend saves the new last name, and the profile then shows the edited name and
        // address.
        waitFor(() -> "Beispiel".equals(backend.customer("+41791230502").lastName));
        waitFor(() -> texts(root).contains("Anna Beispiel\nRheinweg 7\n4051 Basel, Switzerland\n1990-04-01"));
    }
}
