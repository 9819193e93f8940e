/*
 * Walks from the splash screen through the onboarding terms link into the about screen, then into
 * the info screen. It checks that the version label matches the app info service, that the terms
 * and privacy links come from the app config, and that the about text contains the expected
 * sentence.
 */
package ch.dravitor.mobile.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.URLSpan;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.settings.AboutFragment;
import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.SplashActivity;
import ch.dravitor.mobile.android.ui.base.FragmentWrappingActivity;

public class InfoTest extends AppTestBase {

    @Test
    public void aboutShowsTheVersionAndTermsAndInfoShowsThePrivacyLinkAndTheAboutText() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        // On a fresh start the main screen shows onboarding, and the terms link there opens a
        // wrapper activity that hosts the about fragment.
        main.findViewById(R.id.gtcButton).performClick(); // onboarding "Terms"
        FragmentWrappingActivity wrapper = next();
        AboutFragment about = (AboutFragment) wrapper.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals(about.appInfoService.getVersionName(), about.tvVersion.getText().toString());
        about.btnAgb.performClick();
        // The terms button starts a view intent whose data string must be the configured terms
        // URL.
        assertEquals(App.getConfig().getString("termsAndConditions"), shadowOf(app()).getNextStartedActivity().getDataString());

        about.btnInfo.performClick();
        InfoActivity info = next();
        // The privacy text is a Spanned carrying URLSpan links, and only the first span is checked
        // against the configured privacy URL.
        URLSpan[] links = ((Spanned) info.tvPrivacyPolicy.getText()).getSpans(0, info.tvPrivacyPolicy.length(), URLSpan.class);
        assertEquals(App.getConfig().getString("privacyPolicy"), links[0].getURL());
        assertTrue(info.wvAboutHolder.getText().toString().contains("With this app you buy, renew and show your U-Abo"));
    }
}
