/*
 * Builds the support screen. onCreateView uses the @Inject-annotated views and services after
 * super.onCreateView returns, so they must be set by then. The buttons call the configured service
 * line, open SendMessageActivity, browse the configured support URL, open app settings, start the
 * reconnect flow through SupportConfirmListener, or start customer deletion. What is visible
 * depends on a stored preference flag, on pairing, and on READ_PHONE_STATE. onResume checks and
 * requests that permission, onRequestPermissionsResult resolves it, and the support ID is shown
 * once it is granted.
 */
package app.ui.support;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.settings.support.SendMessageActivity;

import app.core.AppInfoService;
import app.customer.delete.DeleteCustomerHandler;
import app.customer.serializer.CustomerStorage;
import app.device2.DeviceService;
import app.device2.PermissionHelper;
import app.backend.rest.DeviceParams;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.ui.base.PhoneCallHelper;
import app.ui.util.DialogUtils;

import org.apache.commons.lang3.StringUtils;

import app.async.future.ListeningExecutorBase;
import app.inject.annotation.Inject;

public class SupportFragment extends BaseFragment {

    public String tag="SupportFragment";

    @Inject(R.id.supportUAboWebPage)
    public TextView vLink;
    @Inject(R.id.onboardingCallOurServiceLineTextView)
    public Button onboardingCallOurServiceLineButton;
    @Inject(R.id.sendSupportRequestForPaierdDevices)
    public View btnSendSupportRequest;

    @Inject(R.id.deviceId)
    public TextView tvDevicePassword;

    @Inject(R.id.gotoSettings)
    public Button btnGoToSettings;

    @Inject(R.id.supportIdLayout)
    public View vSupportIdLayout;

    @Inject(R.id.supportIdPermissionLayout)
    public View vSupportWithoutPermission;

    @Inject(R.id.moreInfoWebLinkLayout)
    public ViewGroup llMoreHelp;

    @Inject(R.id.supportForPairedDevices)
    public View vPairedSupport;

    @Inject(R.id.supportReconnect)
    public TextView reconnectButton;

    @Inject(R.id.deleteCustomerButton)
    public ViewGroup deleteCustomerButton;

    @Inject
    public DeviceService devicePairService;;

    @Inject
    public AppInfoService appInfoService;

    @Inject
    public PermissionHelper permissionService;

    @Inject
    public ListeningExecutorBase dispatch;

    @Inject
    public DeviceParams restParametersService;

    @Inject
    public CustomerStorage personalDataStorage;

    /**
     * Read from config in onCreateView and used when the call button is clicked.
     */
    public String serviceLineTel;

    public PhoneCallHelper callHelper;

    /**
     * Keeps onResume from requesting READ_PHONE_STATE more than once for this fragment instance.
     */
    private boolean phoneStateRequested;

    /**
     * Static helper that takes the fragment explicitly. The confirm button, labelled btn_continue,
     * triggers SupportConfirmListener for that fragment.
     */
    public static void showSyncDialog(SupportFragment supportFragment) {

        DialogUtils.showConfirmDialog(supportFragment.getActivity(), supportFragment.getString(R.string.sync_popup_title),
            supportFragment.getString(R.string.sync_popup_message),
            new SupportConfirmListener(supportFragment), supportFragment.getString(R.string.btn_continue), true);
    }

    /**
     * The support ID is the support ID service's ticket code. When it is null or empty, the ID row and
     * its text are both hidden rather than left blank.
     */
    public final void showSupportId() {
        String supportId = App.getComponent().getSupportIdService().buildTicketCode();

        if (StringUtils.isNotEmpty(supportId)) {
            tvDevicePassword.setText(supportId);
            vSupportIdLayout.setVisibility( View.VISIBLE );
            tvDevicePassword.setVisibility( View.VISIBLE );

        } else {
            vSupportIdLayout.setVisibility( View.GONE );
            tvDevicePassword.setVisibility( View.GONE );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        callHelper = new PhoneCallHelper(getActivity());

        // The config is read on every view creation, and the click listeners below capture these
        // values.
        serviceLineTel=App.getConfig().getString("serviceLineTel");

        onboardingCallOurServiceLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callHelper.showCallDialog(serviceLineTel);
            }
        });

        btnSendSupportRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SendMessageActivity.class);
                getActivity().startActivity(intent);
            }
        });

        final String supportUrl=App.getConfig().getString("supportUrl");

        vLink.setText(supportUrl);

        llMoreHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent();

                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("http://" + supportUrl));

                startActivity(intent);
            }
        });

        btnGoToSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionService.openAppSettings(getActivity());
            }
        });

        reconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSyncDialog(SupportFragment.this);
            }
        });

        // When the boolean under 81Kamsal4 is false or missing, the paired-support section, the
        // send-request button and the reconnect button are hidden. Their listeners are still set
        // above.
        if (!personalDataStorage.preferences.getPreferences().getBoolean("81Kamsal4", false)) {
            vPairedSupport.setVisibility(View.GONE);
            btnSendSupportRequest.setVisibility(View.GONE);
            reconnectButton.setVisibility(View.GONE);
        }

        // Deletion is offered only on a paired device. A new handler is built on each click, and
        // the hosting activity is cast to BaseActivity.
        if(devicePairService.isPaired()){
            deleteCustomerButton.setOnClickListener(view -> {
                new DeleteCustomerHandler(App.getComponent().getCustomerSyncService(), App.getComponent().getSharedPreferencesStorage(), dispatch)
                        .confirmDelete((BaseActivity) getActivity());

            });
        } else {
            deleteCustomerButton.setVisibility(View.GONE);
        }
        return parent;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_support;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so a permission granted in system settings through
        // btnGoToSettings shows the ID when the user returns.
        if (permissionService.hasPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            showSupportId();
            vSupportWithoutPermission.setVisibility( View.GONE );

        } else {
            vSupportWithoutPermission.setVisibility(View.VISIBLE);
            // While the permission is denied, the first resume asks once. The answer arrives in
            // onRequestPermissionsResult under request code 123.
            if (!phoneStateRequested) {
                phoneStateRequested = true;
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionHelper reports one of three outcomes. Denied and rationale both keep the
        // no-permission section visible, while granted hides it and fills in the support ID.
        permissionService.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied(String permission) {
                vSupportWithoutPermission.setVisibility( View.VISIBLE );
            }

            @Override
            public void onRationale(String permission) {
                vSupportWithoutPermission.setVisibility( View.VISIBLE );
            }

            @Override
            public void onGranted(String permission) {
                vSupportWithoutPermission.setVisibility( View.GONE );
                showSupportId();
            }
        });
    }
}
