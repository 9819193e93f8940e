/*
 * Tests identifying a customer from the app. A customer is prepared on backend, the user logs in
 * with phone and SMS PIN, picks an identification option and enters a code with birth date and
 * zip. identify() and fill() drive the option screen and the code input. The tests cover the full
 * path with purchases imported, the code format of each option, the error dialog for an unknown
 * code, and field errors shown before anything is sent.
 */
package ch.dravitor.mobile.android.ui.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.abo.card.FeatureCardsFragment;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.SplashActivity;
import ch.dravitor.mobile.android.ui.base.AutoTerminateScreen;
import ch.dravitor.mobile.android.ui.identify.IdentifyOptionsActivity;
import stub.backend.Customer;

public class IdentifyCodeTest extends AppTestBase {

    @Test
    public void newCustomerLogsInAndIsIdentifiedByEsrCodeBirthDateAndZip() throws Exception {
        Customer known = backend.addCustomer(null, "Clara", "Roth", "FEMALE", "1990-03-07", 4051, "Basel");
        known.esrRefNo = "120000000000234478943216801";
        // One ticket starting today, so exactly one purchase is expected after identification.
        backend.addTicket(known, java.time.LocalDate.now().toString(), false, 2);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        main.findViewById(R.id.onBoardingLoginButton).performClick();
        PhoneInputActivity phone = next();
        phone.etPhone.setText("+41795000601");
        phone.onClick(null);
        PinInputActivity pin = next();
        // The PIN exists only once the backend has sent it, so the test waits before reading it.
        waitFor(() -> backend.otpFor("+41795000601") != null);
        pin.pinView.inputField.setText(backend.otpFor("+41795000601"));
        // not a customer yet: the main screen asks to identify
        MainActivity identify = next();
        assertTrue(identify.getIntent().getBooleanExtra("strIdentify", false));
        // The identify screen starts the options screen itself, and next() collects it.
        IdentifyOptionsActivity options = next();
        // paired now, so onboarding's log-in button offers identification as well
        identify.findViewById(R.id.onBoardingLoginButton).performClick();
        // Only the class name of the started activity is checked; that entry is consumed and no
        // screen is driven from it.
        assertEquals(IdentifyOptionsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // The typed code is the stored reference number in groups separated by spaces, so the app
        // must accept the grouping.
        AutoTerminateScreen success = identify(options, R.id.identifyOptionEsr, "1200 0000 0000 2344 7894 3216 801");
        assertTrue(texts(success.getWindow().getDecorView()).contains(success.getString(R.string.identify_success)));
        assertEquals("Clara", app().getComponent().getPersonalDataStorage().getCustomer().customer.firstName);
        assertEquals(1, app().getComponent().getPurchaseStorage().getPurchases().size());
        // Five seconds let the auto-terminating success screen close and lead to home, which must
        // show the feature cards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity cards = next();
        assertTrue(cards.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeatureCardsFragment);
    }

    @Test
    public void eachServiceTypeSendsItsOwnCodeAndAnUnknownCustomerGetsTheErrorDialog() throws Exception {
        pairedCustomer("+41795000602", null, false);
        Customer tnw = backend.addCustomer(null, "Tina", "Roth", "FEMALE", "1990-03-07", 4051, "Basel");
        tnw.tnwId = "1234567";
        Customer sbb = backend.addCustomer(null, "Sven", "Roth", "MALE", "1990-03-07", 4051, "Basel");
        sbb.sbbCustomerNo = "1234567890";
        Customer swissPass = backend.addCustomer(null, "Sara", "Roth", "FEMALE", "1990-03-07", 4051, "Basel");
        swissPass.sbbCustomerNo = "S12345678901";
        Customer web = backend.addCustomer(null, "Willi", "Roth", "MALE", "1990-03-07", 4051, "Basel");
        web.email = "willi@example.com";
        // Each row holds the option, the code as typed and the customer it must find. The SBB code
        // is typed with dashes against a stored number without them. All customers share the birth
        // date and zip that fill types: 07031990 stands for 1990-03-07, and 4051 is their zip.
        Object[][] cases = {{R.id.identifyOptionTnw, "1234567", tnw}, {R.id.identifyOptionSbb, "123-456-7890", sbb},
                {R.id.identifyOptionSwissPass, "S12345678901", swissPass}, {R.id.identifyOptionWebShop, "willi@example.com", web}};
        for (Object[] c : cases) {
            // Each case opens a new options screen, and the identified customer replaces the one
            // stored before.
            identify(start(new Intent(app(), IdentifyOptionsActivity.class)), (Integer) c[0], (String) c[1]);
            assertEquals(((Customer) c[2]).firstName, app().getComponent().getPersonalDataStorage().getCustomer().customer.firstName);
        }

        IdentifyOptionsActivity options = start(new Intent(app(), IdentifyOptionsActivity.class));
        options.findViewById(R.id.identifyOptionTnw).performClick();
        IdentifyCodeInputActivity input = next();
        // This code belongs to no customer, so the error dialog must appear and the input screen
        // must stay open for a correction.
        fill(input, "7654321", "07031990", "4051");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(input.getString(R.string.identify_failed_message)));
        assertFalse(input.isFinishing());
    }

    @Test
    public void malformedCodesDatesAndMissingZipAreRefusedBeforeSending() {
        // Each code must be refused by its option before sending. For example, 1000000 is refused
        // while 1000001 is accepted further on.
        Object[][] cases = {{R.id.identifyOptionEsr, "12345678901234567"}, {R.id.identifyOptionTnw, "1000000"},
                {R.id.identifyOptionTnw, "99000000"}, {R.id.identifyOptionSbb, "123456789"},
                {R.id.identifyOptionSwissPass, "X1234567890"}, {R.id.identifyOptionWebShop, "willi@"}};
        IdentifyOptionsActivity options = start(new Intent(app(), IdentifyOptionsActivity.class));
        // The same options screen is reused, and each click starts a fresh input screen that
        // next() collects.
        for (Object[] c : cases) {
            options.findViewById((Integer) c[0]).performClick();
            IdentifyCodeInputActivity input = next();
            fill(input, (String) c[1], "07031990", "4051");
            // The code serves as the assertion message, so a failure names the case. Only the web
            // shop option reports an e-mail error.
            assertEquals(c[1] + "", c[0].equals(R.id.identifyOptionWebShop) ? "Invalid e-mail address" : "Invalid number",
                    String.valueOf(input.identifyCodeInputLayout.getError()));
        }
        options.findViewById(R.id.identifyOptionTnw).performClick();
        IdentifyCodeInputActivity input = next();
        // A valid code with 31 February, a day that does not exist, and an empty zip. Only the
        // date and zip fields get errors, and no dialog appears, so nothing was sent.
        fill(input, "1000001", "31021990", "");
        assertNull(input.identifyCodeInputLayout.getError());
        assertEquals("Invalid date", String.valueOf(input.identifyBirthDateInputLayout.getError()));
        assertEquals("Required", String.valueOf(input.identifyZipInputLayout.getError()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Picks the option, enters the code with the customers' birth date and zip, and waits for the success screen. */
    private static AutoTerminateScreen identify(IdentifyOptionsActivity options, int option, String code) {
        // Expects success: the screen started after filling in the code is returned as the success
        // screen.
        options.findViewById(option).performClick();
        fill(next(), code, "07031990", "4051");
        return next();
    }

    private static void fill(IdentifyCodeInputActivity input, String code, String birthDate, String zip) {
        // Sets all three fields, then presses continue; it does not wait for the result.
        input.identifyCodeInput.setText(code);
        input.identifyGenderBirthDateInput.setText(birthDate);
        input.identifyZipInput.setText(zip);
        input.findViewById(R.id.identifyContinue).performClick();
    }
}
