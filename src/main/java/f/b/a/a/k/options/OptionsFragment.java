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
import app.client.mobile.shared.ui.util.DialogUtils;
import app.client.mobile.shared.ui.util.LegalPages;

import app.async.future.ListeningExecutorBase;
import app.env.EnvironmentProvider;
import app.inject.annotation.Inject;

import d.b.k.h_2;

public class OptionsFragment extends BaseFragment {

    private static final n.e.b_2 log = n.e.c_2.d("OptionsFragment");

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


    public static OptionsFragment newInstance() {
        OptionsFragment fragment = new OptionsFragment();

        return fragment;
    }

    public void onResetButtonClick(View v) {

        DialogInterface.OnClickListener resetListener = (dialog, which) -> {

            final h_2 progressDialog = DialogUtils.showProgress(l(),
                    I(R.string.transmitting));

            progressDialog.show();

            // Reset the app

            App.getComponent().resetService().resetApp(
                    new ResetAppCallback(this, progressDialog));
        };

        DialogUtils.showConfirmDialog(l(), I(R.string.resetAppConfirmation),
                I(R.string.resetAppDialogMessage), resetListener,
                I(R.string.resetApp), true);
    }

    @Override
    public View b0(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = super.b0(inflater, container, savedInstanceState);

        String appVersionText = appInfoService.getVersionName();
        appVersion.setText(J(R.string.appVersion, appVersionText));

        helpButton.setOnClickListener((v) -> {

            Intent intent = new Intent(l(), HelpActivity.class);
            P0(intent);
        });

        privacyPolicyButton.setOnClickListener((v) -> LegalPages.open(l(),
                "privacyPolicy"));

        termsAndConditionsButton.setOnClickListener((v) -> LegalPages.open(l(),
                "termsAndConditions"));

        aboutAppButton.setOnClickListener((v) -> {
            Intent intent = new Intent(l(), InfoActivity.class);
            P0(intent);
        });

        resetButton.setOnClickListener(this::onResetButtonClick);

        llAppInfoLayout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void r0() {
        super.r0();

        // set switch state according to
        // preferences
        voucherCardSwitch
                .setChecked(enabledServicesStorage.isVoucherCardEnabled());

        MainActivity activity = (MainActivity) l();
        if (activity != null) {
            // Show the section title
            activity.setTitleText(I(R.string.more));
        }
    }

    @Override
    public void t0() {
        super.t0();

        // Bind switch to storage
        voucherCardSwitch.setOnCheckedChangeListener((buttonView,
                                                      isChecked) -> enabledServicesStorage.setVoucherCardEnabled(isChecked));
    }


    @Override
    public void u0() {
        super.u0();

        // Clear the title
        MainActivity activity = (MainActivity) l();
        if (activity != null) {
            activity.setTitleText("");
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_options;
    }
}
