/*
 * Runs the help screen: two buttons open a message form and a call dialog for the configured
 * service line number, a third offers customer deletion only on a paired device, and a text view
 * shows a support ID once READ_PHONE_STATE is granted. onResume drives the permission check.
 * checkPhonePermission either fills in the support ID or registers a callback and requests the
 * permission. A grant re-enters checkPhonePermission through onPhonePermissionGranted, so the
 * granted branch then runs. The callback field also serves as the marker that a request has
 * already been made.
 */
package ch.dravitor.mobile.android.ui.options;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.settings.support.SendMessageActivity;

import app.device2.DeviceService;
import app.device2.PermissionHelper;
import app.ticket.TicketCodeBuilder;
import app.ui.base.PhoneCallHelper;
import app.ui.base.ToolbarActivity;
import app.customer.delete.DeleteCustomerHandler;
import app.inject.annotation.Inject;
import app.ui.util.PermissionDialogs;

public class HelpActivity extends ToolbarActivity {

    @Inject(R.id.writeMessageButton)
    public ViewGroup writeMessageButton;

    @Inject(R.id.callButton)
    public ViewGroup callButton;

    @Inject
    public DeviceService devicePairService;

    @Inject(R.id.supportIdTextView)
    public TextView supportIdTextView;

    @Inject
    public PermissionHelper permissionService;

    @Inject
    public TicketCodeBuilder supportIdService;

    @Inject(R.id.deleteCustomerButton)
    public ViewGroup deleteCustomerButton;

    /**
     * Stays null until the first request; onResume reads it to tell whether the permission was
     * already asked for.
     */
    public PermissionHelper.PermissionCallback permissionCallback;
    public PhoneCallHelper dialer;
    public String serviceLinePhone;

    @Override
    public String getToolbarTitle() {
        return getString(R.string.help);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // The @Inject fields are first read after this call, so it has to stay ahead of the
        // listener setup below.
        App.bindActivity(this);

        writeMessageButton.setOnClickListener((view) -> {
            Intent messageIntent = new Intent(HelpActivity.this, SendMessageActivity.class);
            startActivity(messageIntent);
        });

        // The number is read once here from the app config under serviceLineTel and reused by
        // every tap on the call button.
        serviceLinePhone = App.getConfig().getString("serviceLineTel");
        dialer = new PhoneCallHelper(this);
        callButton.setOnClickListener((view) -> {
            dialer.showCallDialog(serviceLinePhone);
        });

        // Deletion is wired only for a paired device; otherwise the button is set to GONE, so it
        // takes no space in the layout.
        if (devicePairService.isPaired()) {
            deleteCustomerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new handler is built on each tap from the component's sync service,
                    // preferences storage and dispatcher, and it asks for confirmation against
                    // this activity.
                    new DeleteCustomerHandler(App.getComponent().getCustomerSyncService(),
                            App.getComponent().getSharedPreferencesStorage(),
                            App.getComponent().getDispatcher()).confirmDelete(HelpActivity.this);
                }
            });
        } else {
            deleteCustomerButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume so the support ID appears once the permission is granted,
        // including from the system settings. The permission itself is requested only once.
        if (permissionCallback == null
                || permissionService.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            checkPhonePermission();
        }
    }

    public final void checkPhonePermission() {
        if (permissionService.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            // The ticket code is formatted into the supportId string resource, and the view is
            // made visible only in this granted branch.
            supportIdTextView.setText(getString(R.string.supportId, supportIdService.buildTicketCode()));
            supportIdTextView.setVisibility(View.VISIBLE);
        } else {
            // Denial and a rationale request both lead to the same explanation dialog, with the
            // phone permission title and message.
            permissionCallback = new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(String permission) {
                   onPhonePermissionGranted(HelpActivity.this);
                }

                @Override
                public void onDenied(String permission) {
                    PermissionDialogs.showRationale(permissionService, HelpActivity.this,
                            R.string.phone_permission_required_title,
                            R.string.phone_permission_required_message);
                }

                @Override
                public void onRationale(String permission) {
                    PermissionDialogs.showRationale(permissionService, HelpActivity.this,
                            R.string.phone_permission_required_title,
                            R.string.phone_permission_required_message);
                }
            };
            permissionService.requestPermission(this, permissionCallback, Manifest.permission.READ_PHONE_STATE);
        }
    }

    /**
     * Static hop back into checkPhonePermission; after a grant, that call takes the granted branch
     * and shows the support ID.
     */
    public static void onPhonePermissionGranted(HelpActivity helpActivity) {
        helpActivity.checkPhonePermission();
    }
}
