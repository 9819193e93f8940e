/*
 * Fills the about screen once, in onCreate, after the layout is set and the views are bound. It
 * shows a clickable privacy policy link built from a content page URL and a logo that fires a
 * browsable view intent. It also shows about text read from a language-specific HTML asset.
 */
package ch.dravitor.mobile.android.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;

import app.ui.base.ToolbarActivity;
import app.ui.util.ContentPages;

import app.inject.annotation.Inject;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class InfoActivity extends ToolbarActivity {

    @Inject(R.id.privacyPolicyLink)
    public TextView tvPrivacyPolicy;
    @Inject(R.id.aboutLogo)
    public View logo;
    @Inject(R.id.aboutWebViewHolder)
    public TextView wvAboutHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        App.bindActivity(this);

        // Fill privacy policy link
        String link = ContentPages.get("privacyPolicy");
        // The link is wrapped in an anchor tag and parsed as HTML. Without the LinkMovementMethod
        // set next, the anchor would render but would not respond to taps.
        tvPrivacyPolicy.setText(
                Html.fromHtml(new StringBuilder().append("<a href=\"").append(link).append("\">")
                        .append(getString(R.string.privacy_policy_link))
                        .append("</a>").toString())
        );
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        logo.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(""));
            startActivity(intent);
        });

        wvAboutHolder.setMovementMethod(LinkMovementMethod.getInstance());

        // Extract and fill about html
        String lang = "de";
        String stringLocale = getString(R.string.locale);
        if (stringLocale != null) {
            String language = stringLocale.toLowerCase();
            if ("en".equals(language)) {
                lang = "en";
            } else if ("fr".equals(language)) {
                lang = "fr";
            }
        }

        final String assetPath = "shared/about/about_" + lang + ".html";

        InputStream is = null;
        String summary = null;
        // If opening or reading fails, the error is logged and summary stays null. closeQuietly in
        // finally closes the stream on both paths, and it accepts the null stream left when open
        // itself throws.
        try {
            is = getResources().getAssets().open(assetPath);
            summary = IOUtils.toString(is, "UTF-8");
        } catch (IOException e) {
            Log.e(InfoActivity.class.getSimpleName(), "Error loading about html", e);
        } finally {
            IOUtils.closeQuietly(is);
        }

        // From API 24 the one-argument Html.fromHtml is deprecated, so the overload that takes a
        // mode is used there, with legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            wvAboutHolder.setText(Html.fromHtml(summary, Html.FROM_HTML_MODE_LEGACY));
        } else {
            wvAboutHolder.setText(Html.fromHtml(summary));
        }
    }
}
