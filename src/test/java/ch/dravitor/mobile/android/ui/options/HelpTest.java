/*
 * Drives the help screen end to end on a paired test customer: it checks the support id text, the
 * write-message and call actions, and the customer deletion that unpairs the device. A second test
 * reads the device parameters the REST layer sends and checks that the support id is taken from
 * the device id. That test also checks that the delete action is hidden on a device with no paired
 * customer.
 */
package ch.dravitor.mobile.android.ui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.apache.http.NameValuePair;
import org.junit.Test;

import app.ticket.TicketCodeBuilder;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.settings.support.SendMessageActivity;

public class HelpTest extends AppTestBase {

    /** Options tab -> Help. */
    private static HelpActivity openHelp() {
        ch.dravitor.mobile.android.MainActivity main = startHome();
        main.bottomNavigation.setSelectedItemId(R.id.nav_options);
        // Selecting the tab only posts the fragment switch, so the main looper is drained first;
        // otherwise the help button would not be in the view tree yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.helpButton).performClick();
        return next();
    }

    @Test
    public void helpWritesCallsShowsTheSupportIdAndDeletesThePairedCustomer() throws Exception {
        pairedCustomer("+41791230301", 0, false);
        HelpActivity help = openHelp();
        // The expected text is built from the same ticket-code builder the activity uses, so the
        // test checks the formatting and not the code value itself.
        assertEquals(help.getString(R.string.supportId, App.getComponent().getSupportIdService().buildTicketCode()),
                help.supportIdTextView.getText().toString());

        help.writeMessageButton.performClick();
        assertEquals(SendMessageActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        help.callButton.performClick();
        // The call goes through a confirmation dialog, so no dial intent exists until its positive
        // button is pressed.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The configured line loses its first character and gains the +41 prefix, so a configured
        // "0441112233" must dial "tel:+41441112233".
        assertEquals("tel:+41" + App.getConfig().getString("serviceLineTel").substring(1), dial.getDataString());

        help.deleteCustomerButton.performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE); // deleteCustomer
        // Deletion runs asynchronously and has two effects, the backend record going away and the
        // device becoming unpaired, so the wait covers both before local storage is checked.
        waitFor(() -> backend.customer("+41791230301") == null && !App.getComponent().getDevicePairService().isPaired());
        assertNull(App.getComponent().getPersonalDataStorage().getCustomer());
    }

    @Test
    public void theSupportIdIsTheStartOfTheDeviceIdTheBackendSeesAndAnUnpairedDeviceCannotDelete() throws Exception {
        String deviceId = null;
        // The loop keeps the last parameter named deviceId; if none is present, deviceId stays
        // null and the substring below throws.
        for (NameValuePair p : App.getComponent().getRestParametersService().getDeviceParams()) {
            if (p.getName().equals("deviceId")) deviceId = p.getValue();
        }
        TicketCodeBuilder supportIds = App.getComponent().getSupportIdService();
        // The support id must equal the first 12 characters of the device id.
        assertEquals(deviceId.substring(0, 12), supportIds.buildTicketCode());

        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // The activity is started directly, with the phone-state permission granted and no
        // customer paired, so the delete button must be GONE.
        HelpActivity help = start(new Intent(app(), HelpActivity.class));
        assertEquals(View.GONE, help.deleteCustomerButton.getVisibility());
    }
}
