/*
 * Drives the support screens through the app with AppTestBase helpers and the backend stub.
 * openSupport pairs a customer without a ticket, starts the splash, waits for the onboarding's
 * help button and returns the support fragment that the button opens. One test checks the shown
 * device code, the refusal of an empty message and the message that reaches the stub. The other
 * checks that reconnecting unpairs the device and leads through the main screen to phone input.
 */
package app.ui.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.SplashActivity;
import ch.dravitor.mobile.android.ui.base.FragmentWrappingActivity;
import ch.dravitor.mobile.android.ui.settings.support.SendMessageActivity;
import stub.backend.BackendStub;

public class SupportTest extends AppTestBase {

    /** A paired customer without a ticket sees the onboarding; its "Need help?" opens the support screen. */
    private static SupportFragment openSupport(String phone) throws Exception {
        pairedCustomer(phone, null, false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        // The help button may not exist right after the main screen starts, so the test polls for
        // it before clicking.
        waitFor(() -> main.findViewById(R.id.needHelpButton) != null);
        main.findViewById(R.id.needHelpButton).performClick();
        FragmentWrappingActivity wrapper = next();
        // The support fragment is hosted in the wrapper activity's fragmentContainer.
        return (SupportFragment) wrapper.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void aMessageWithAnEmailIsSentAndAnEmptyOneIsRefused() throws Exception {
        SupportFragment support = openSupport("+41791230401");
        // The code shown on the screen must be the one the support id service builds.
        assertEquals(App.getComponent().getSupportIdService().buildTicketCode(), support.tvDevicePassword.getText().toString());
        support.btnSendSupportRequest.performClick();
        SendMessageActivity send = next();

        // Sending with an empty message sets the "required" error on the message field.
        send.sendSupportRequestButton.performClick();
        assertEquals(send.getString(R.string.required), send.supportMessageInputLayout.getError().toString());
        // The count taken now is the index the new message will have, whatever earlier tests left
        // in the stub.
        int before = backend.supportMessages().size();

        send.supportMessageEditText.setText("My ticket is not shown.");
        send.supportEmailEditText.setText("anna@example.org");
        send.sendSupportRequestButton.performClick(); // sendSupportEmail
        // The send button is enabled again once the request has finished, so the stub holds the
        // message by then.
        waitFor(() -> send.sendSupportRequestButton.isEnabled());
        BackendStub.SupportMessage message = backend.supportMessages().get(before);
        assertEquals("+41791230401", message.phone);
        assertEquals("anna@example.org", message.emailAddress);
        assertEquals("My ticket is not shown.", message.description);
        // After a successful send the message field is cleared.
        assertEquals("", send.supportMessageEditText.getText().toString());

        // Confirming the dialog leads back to the main screen.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void reconnectUnpairsTheDeviceAndStartsTheLogIn() throws Exception {
        SupportFragment support = openSupport("+41791230402");
        // The reconnect button is shown for a paired customer.
        assertEquals(View.VISIBLE, support.reconnectButton.getVisibility());
        support.reconnectButton.performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE); // unpairDevice
        // Unpairing runs in the background, so the test waits until the pair service no longer
        // reports a pairing.
        waitFor(() -> !App.getComponent().getDevicePairService().isPaired());
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent login = null; // the splash that clearing the data opens, and the main screen with "strLogin"
        // All started intents are drained and the one carrying "strLogin" is kept; if several
        // carry it, the last one wins.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (i.getBooleanExtra("strLogin", false)) login = i;
        }
        // The main screen started with "strLogin" opens phone input straight away.
        MainActivity main = start(login);
        assertFalse(main.devicePairService.isPaired());
        assertEquals("ch.dravitor.mobile.android.ui.input.PhoneInputActivity",
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
