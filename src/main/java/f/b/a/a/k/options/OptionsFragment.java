/*
 * Builds the options screen: after the base class creates the view, it fills in the app version,
 * wires the help, about, privacy, terms and reset rows, and hides the app-info block. The voucher
 * card switch is kept in step with ServiceEnabledStorage: onResume reads the stored flag into the
 * switch, and onStart attaches a listener that writes every toggle back. Reset asks for
 * confirmation, shows a progress dialog and hands unpairing to the device pair service, whose
 * outcome ResetAppCallback handles. The section title is set on the hosting MainActivity in
 * onResume and cleared in onStop.
 */
package f.b.a.a.k.options;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.options.HelpActivity;
import ch.dravitor.mobile.android.ui.settings.InfoActivity;

import app.device2.PermissionHelper;
import app.backend.rest.DeviceParams;
import app.core.AppInfoService;
import app.http.config.HttpClientConfig;
import app.storage.ServiceEnabledStorage;
import app.ui.base.BaseFragment;
import app.ui.util.DialogUtils;
import app.ui.util.ContentPages;

import app.async.future.ListeningExecutorBase;
import app.env.EnvironmentProvider;
import app.inject.annotation.Inject;

import androidx.appcompat.app.AlertDialog;

public class OptionsFragment extends BaseFragment {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("OptionsFragment");

    @Inject(R.id.helpButton)
    public ViewGroup helpButton;

    @Inject(R.id.aboutAppButton)
    public ViewGroup aboutAppButton;

    @Inject(R.id.appVersion)
    public TextView appVersion;

    @Inject
    public AppInfoService appInfoService;

    @Inject(R.id.privacyPolicyButton)
    public ViewGroup privacyPolicyButton;

    @Inject(R.id.termsAndConditionsButton)
    public ViewGroup termsAndConditionsButton;

    @Inject(R.id.resetButton)
    public ViewGroup resetButton;

    @Inject(R.id.switchVoucherCard)
    public Switch voucherCardSwitch;

    @Inject
    public ServiceEnabledStorage enabledServicesStorage;

    @Inject
    public EnvironmentProvider buildTypeService;

    @Inject(R.id.aboutAppInfo)
    public View llAppInfoLayout;

    @Inject(R.id.aboutServer)
    public TextView tvServer;

    @Inject(R.id.aboutEnvironment)
    public TextView tvEnvironment;

    @Inject
    public HttpClientConfig environmentService;

    @Inject
    public DeviceParams restParametersService;

    @Inject
    public PermissionHelper permissionService;

    @Inject
    public ListeningExecutorBase dispatch;


    /**
     * Creates the fragment without an arguments bundle; the fragment reads none.
     */
    public static OptionsFragment newInstance() {
        OptionsFragment fragment = new OptionsFragment();

        return fragment;
    }

    /**
     * Runs on a reset row click. Nothing is reset until the user accepts the confirm dialog; only
     * then does resetListener show the progress dialog and start unpairing, and that dialog is
     * handed to ResetAppCallback so it can dismiss it later.
     */
    public void onResetButtonClick(View v) {

        DialogInterface.OnClickListener resetListener = (dialog, which) -> {

            final AlertDialog progressDialog = DialogUtils.showProgress(getActivity(),
                    getString(R.string.transmitting));

            progressDialog.show();

            // Reset the app

            App.getComponent().getDevicePairService().unpairDevice(
                    new ResetAppCallback(this, progressDialog));
        };

        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.resetAppConfirmation),
                getString(R.string.resetAppDialogMessage), resetListener,
                getString(R.string.resetApp), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // The base class builds and returns the view; the injected widgets below are used only
        // after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        String appVersionText = appInfoService.getVersionName();
        // The version name is formatted into the appVersion string resource.
        appVersion.setText(getString(R.string.appVersion, appVersionText));

        helpButton.setOnClickListener((v) -> {

            Intent intent = new Intent(getActivity(), HelpActivity.class);
            startActivity(intent);
        });

        // Both legal rows open a content page by its key through ContentPages.
        privacyPolicyButton.setOnClickListener((v) -> ContentPages.open(getActivity(),
                "privacyPolicy"));

        termsAndConditionsButton.setOnClickListener((v) -> ContentPages.open(getActivity(),
                "termsAndConditions"));

        aboutAppButton.setOnClickListener((v) -> {
            Intent intent = new Intent(getActivity(), InfoActivity.class);
            startActivity(intent);
        });

        resetButton.setOnClickListener(this::onResetButtonClick);

        // The app-info block stays hidden on this screen.
        llAppInfoLayout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // set switch state according to
        // preferences
        voucherCardSwitch
                .setChecked(enabledServicesStorage.isVoucherCardEnabled());

        // The cast throws if the host is not a MainActivity; getActivity() is null when detached,
        // so the title is set only while attached.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Show the section title
            activity.setTitleText(getString(R.string.more));
        }
    }

    @Override
    public void onStart() {
        // The listener is attached here, before onResume pushes the stored flag into the switch.
        // If that flag differs from the switch, the listener fires and writes the same value back;
        // each later toggle is stored at once.
        super.onStart();

        // Bind switch to storage
        voucherCardSwitch.setOnCheckedChangeListener((buttonView,
                                                      isChecked) -> enabledServicesStorage.setVoucherCardEnabled(isChecked));
    }


    @Override
    public void onStop() {
        super.onStop();

        // Clear the title
        MainActivity activity = (MainActivity) getActivity();
        // Clearing the title on stop pairs with onResume setting it, so the title of this section
        // is removed when it stops.
        if (activity != null) {
            activity.setTitleText("");
        }
    }

    @Override
    public int getLayoutResId() {
        // Layout resource id handed to the base class.
        return R.layout.fragment_options;
    }
}
