/*
 * Starts the app from its splash screen, takes the main screen it leads to, and checks the
 * onboarding fragment shown there. The checks cover the fragment's three-page pager, its texts and
 * its page indicator. The helper opens taps each button, records the intent that tap started, and
 * checks the class of the activity next() returns.
 */
package app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import ch.dravitor.mobile.android.AppTestBase;
import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.SplashActivity;
import ch.dravitor.mobile.android.ui.base.FragmentWrappingActivity;
import ch.dravitor.mobile.android.ui.input.PhoneInputActivity;
import ch.dravitor.mobile.android.ui.input.QrScanActivity;
import ch.dravitor.mobile.android.ui.input.UserInfoInputActivity;

public class OnboardingTest extends AppTestBase {

    @Test
    public void onboardingShowsItsPagesAndEachButtonOpensItsScreen() {
        // setup runs the splash activity through its lifecycle, and next() then takes the activity
        // it started.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = next();
        View root = main.getWindow().getDecorView();
        // The onboarding fragment sits in the main screen's container view.
        OnboardingFragment onboarding = (OnboardingFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(3, onboarding.imagesPager.getAdapter().getCount());
        assertTrue(texts(root).contains("Your season ticket"));
        assertTrue(texts(root).contains("Scan the QR code of your ticket"));
        // Moving to the last of the three pages (index 2) must move the indicator's selection from
        // the first dot to the third.
        onboarding.imagesPager.setCurrentItem(2);
        assertTrue(onboarding.pageIndicator.getChildAt(2).isSelected());
        assertFalse(onboarding.pageIndicator.getChildAt(0).isSelected());

        opens(root, R.id.onBoardingQrScanningButton, QrScanActivity.class);
        // not paired yet: log in with the phone number
        opens(root, R.id.onBoardingLoginButton, PhoneInputActivity.class);
        opens(root, R.id.onBoardingNewCustomerButton, UserInfoInputActivity.class);
        // The about and feedback buttons both open the wrapping activity, and the fragment-name
        // extra tells which one, read as 0 when it is missing.
        assertEquals(FragmentWrappingActivity.ID_ABOUT, opens(root, R.id.gtcButton, FragmentWrappingActivity.class)
                .getIntExtra(FragmentWrappingActivity.EXTRA_FRAGMENT_NAME, 0));
        assertEquals(FragmentWrappingActivity.ID_FEEDBACK, opens(root, R.id.needHelpButton, FragmentWrappingActivity.class)
                .getIntExtra(FragmentWrappingActivity.EXTRA_FRAGMENT_NAME, 0));
    }

    /** Taps the button, and starts the screen it opens. */
    private static Intent opens(View root, int button, Class<?> screen) {
        // Clearing first ensures the peeked intent is the one this tap started, not one left from
        // startup or an earlier tap.
        shadowOf(app()).clearNextStartedActivities();
        root.findViewById(button).performClick();
        // Peeking leaves the intent queued, so it is still there when next() builds the activity.
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        assertEquals(screen, next().getClass());
        return intent;
    }
}
