/*
 * Tests log-in through phone number and SMS code against the backend stub. A known customer types
 * the number, enters the code the stub issued, and ends up paired, with customer data and ticket
 * stored and the cards screen shown after the success screen. Blank or short numbers are refused
 * before any code is sent, and a wrong code shows an error while keeping the field usable. The
 * last test feeds a successful verification straight into PinCallback for every launch mode and
 * checks where each mode goes next.
 */
package app.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.abo.card.FeatureCardsFragment;
import app.backend.rest.model.ServiceResponse;
import app.device2.DeviceService;
import app.input.ui.InputActivityBase;
import app.input.ui.PinCallback;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.SplashActivity;
import ch.dravitor.mobile.android.ui.base.AutoTerminateScreen;
import ch.dravitor.mobile.android.ui.input.PhoneInputActivity;
import ch.dravitor.mobile.android.ui.input.PinInputActivity;
import stub.backend.Customer;

public class LoginTest extends AppTestBase {

    @Test
    public void knownCustomerLogsInWithPhoneAndSmsPinAndSeesTheCards() throws Exception {
        Customer known = backend.addCustomer("+41795000401", "Anna", "Muster", "FEMALE", "1990-03-07", 4051, "Basel");
        // The returned value is the ticket's signature, which is compared with the stored purchase
        // after log-in.
        String ticket = backend.addTicket(known, java.time.LocalDate.now().toString(), false, 2);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        main.findViewById(R.id.onBoardingLoginButton).performClick();
        PhoneInputActivity phone = next();
        // The number is typed with spaces, yet the stub is queried without them, so the input is
        // normalised before it is sent.
        phone.etPhone.setText("+41 79 500 04 01");
        // onClick(null) submits the number without a real button click.
        phone.onClick(null);
        PinInputActivity pin = next();
        // The code is sent in the background, so the test waits until the stub has one for this
        // number.
        waitFor(() -> backend.otpFor("+41795000401") != null);
        // Entering the full code submits it without any further action.
        pin.pinView.inputField.setText(backend.otpFor("+41795000401"));

        AutoTerminateScreen success = next();
        assertTrue(texts(success.getWindow().getDecorView()).contains(success.getString(R.string.login_success)));
        assertTrue(app().getComponent().getDevicePairService().isPaired());
        assertEquals("Anna", app().getComponent().getPersonalDataStorage().getCustomer().customer.firstName);
        assertEquals(ticket, app().getComponent().getPurchaseStorage().getPurchases().get(0).signature);
        // Idling 5 seconds lets the success screen close itself and open the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity cards = next();
        assertTrue(cards.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeatureCardsFragment);
    }

    @Test
    public void emptyOrShortNumberIsNotSentAndAWrongPinIsRefused() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        app().getComponent().getLoginAboManager().startValidation(main, ValidationLauncher.ValidationMode.STAND_ALONE);
        PhoneInputActivity phone = next();
        phone.etPhone.setText(" ");
        phone.onClick(null);
        // A blank number gets the "enter your number" error.
        assertEquals("Please enter your phone number", String.valueOf(phone.etPhone.getError()));
        phone.etPhone.setText("+41 79 500 04");
        phone.onClick(null);
        // A number with too few digits gets "Invalid phone number", no screen is started and the
        // stub issues no code.
        assertEquals("Invalid phone number", String.valueOf(phone.etPhone.getError()));
        assertNull(shadowOf(app()).peekNextStartedActivity());
        assertNull(backend.otpFor("+417950004"));

        phone.etPhone.setText("+41 79 500 04 02");
        phone.onClick(null);
        PinInputActivity pin = next();
        // the cells have their size from the first layout
        assertTrue(pin.pinView.cellContainer.getHeight() > 0);
        waitFor(() -> backend.otpFor("+41795000402") != null);
        // Adding 1 modulo 10000 and padding to 4 digits always gives a different four-digit code:
        // for example 9999 becomes 0000.
        pin.pinView.inputField.setText(String.format("%04d", (Integer.parseInt(backend.otpFor("+41795000402")) + 1) % 10_000));
        waitFor(() -> pin.pinView.errorView.getVisibility() == View.VISIBLE);
        assertEquals("The code is not valid.", pin.pinView.errorView.getText().toString());
        // The field stays enabled after a refusal so a new code can be typed, and the device stays
        // unpaired.
        assertTrue(pin.pinView.inputField.isEnabled());
        assertFalse(app().getComponent().getDevicePairService().isPaired());
        // the next code is typed in black, not in the refused one's red
        pin.pinView.inputField.setText("1");
        // The first cell of the new input is drawn in black.
        assertEquals(pin.getColor(R.color.black), ((TextView) pin.pinView.cellContainer.getChildAt(0)).getCurrentTextColor());
    }

    /**
     * A new customer's pairing: stand-alone opens the main screen, which asks to identify; inline
     * (new customer's order, QR scan) and request validation (payment after a 403) hand their
     * callers a result that ends the flow and, for the order overview, restarts the payment.
     */
    @Test
    public void launchModesReturnWhereTheirCallersExpect() {
        // Each mode starts its own PinInputActivity with the mode under "lngtp", marked as the
        // last input step.
        for (ValidationLauncher.ValidationMode mode : ValidationLauncher.ValidationMode.values()) {
            PinInputActivity pin = start(new Intent(app(), PinInputActivity.class).putExtra("lngtp", mode)
                    .putExtra(InputActivityBase.EXTRA_LAST_STEP, true));
            // A successful verification is passed straight to the callback, so no backend request
            // is involved.
            new PinCallback(pin, pin, "+41795000403").onResult(new DeviceService.VerificationResult(
                    new ServiceResponse("SUCCESS", "INFO", null), "secret", false));
            Intent next = shadowOf(app()).getNextStartedActivity();
            Intent result = shadowOf(pin).getResultIntent();
            // Every mode finishes the pin screen with RESULT_OK and the finish flag in its result.
            assertTrue(pin.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
            assertTrue(result.getBooleanExtra(InputActivityBase.EXT_FINISH, false));
            if (mode == ValidationLauncher.ValidationMode.STAND_ALONE) {
                // Stand-alone opens the main screen with "strIdentify" set.
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
                assertTrue(next.getBooleanExtra("strIdentify", false));
            } else {
                // The other modes start nothing and hand back "kanaHHamnsdma" in the result for
                // their caller.
                assertNull(next);
                assertTrue(result.getBooleanExtra("kanaHHamnsdma", false));
            }
        }
    }
}
