/*
 * Fills the about screen. It shows the app version name and wires three taps: one to the info
 * screen, one to the terms content page, and one to an external web page. Views are bound through
 * @Inject with resource ids, and services through plain @Inject. onCreateView reads them after the
 * base class has produced the root view for the layout from getLayoutResId.
 */
package app.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.settings.InfoActivity;

import app.core.AppInfoService;
import app.env.EnvironmentProvider;
import app.http.config.HttpClientConfig;
import app.inject.annotation.Inject;
import app.ui.base.BaseFragment;
import app.ui.util.ContentPages;

public class AboutFragment extends BaseFragment {

    @Inject(R.id.textVersion)
    public TextView tvVersion;

    @Inject(R.id.termsButton)
    public Button btnAgb;

    @Inject(R.id.infoButton)
    public View btnInfo;

    @Inject(R.id.aboutEnvironment)
    public TextView tvEnvironment;

    @Inject(R.id.aboutServer)
    public TextView tvServer;

    @Inject(R.id.poweredByHolder)
    public View poweredBy;

    @Inject(R.id.aboutAppInfo)
    public View llAppInfoLayout;

    @Inject
    public AppInfoService appInfoService;

    @Inject
    public EnvironmentProvider buildTypeService;

    @Inject
    public HttpClientConfig environmentService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The injected views are used only after this base call, and the root view it returns is
        // what onCreateView hands back.
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        final String versionName = appInfoService.getVersionName();
        this.tvVersion.setText(versionName);

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), InfoActivity.class);
                startActivity(intent);
            }
        });

        btnAgb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the content page keyed "termsAndConditions" from the host activity.
                ContentPages.open(getActivity(), "termsAndConditions");
            }
        });

        poweredBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an implicit VIEW intent with the BROWSABLE category, so a browser
                // handles the address. startActivity throws ActivityNotFoundException if no app
                // can handle it.
                Intent openURL = new Intent();
                openURL.setAction(Intent.ACTION_VIEW);
                openURL.addCategory(Intent.CATEGORY_BROWSABLE);
                openURL.setData(Uri.parse("http://www.vendor.example"));
                startActivity(openURL);
            }
        });

        // The app info block is always hidden here, whatever the services report.
        llAppInfoLayout.setVisibility(View.GONE);

        return parent;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_about;
    }
}
