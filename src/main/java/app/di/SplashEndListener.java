/*
 * Leaves the splash screen when its exit animation ends: the upper view is hidden, the main
 * activity starts with FLAG_ACTIVITY_CLEAR_TOP and the splash activity finishes.
 */
package app.di;

import android.animation.Animator;
import android.content.Intent;
import android.view.View;

import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.SplashActivity;

public class SplashEndListener implements Animator.AnimatorListener {
    public final SplashActivity splashActivity;

    public SplashEndListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override public void onAnimationCancel(Animator animation) { }
    @Override public void onAnimationRepeat(Animator animation) { }
    @Override public void onAnimationStart(Animator animation) { }

    /**
     * The 350 ms value must equal the start delay SplashAnimationRunner sets on its scale step;
     * otherwise nothing here leaves the splash screen, as the other callbacks do nothing.
     */
    @Override public void onAnimationEnd(Animator animation) {
        // Only the delayed scale animation leaves the splash screen
        if (animation.getStartDelay() == 350L) {
            splashActivity.splashUpper.setVisibility(View.GONE);
            Intent intent = new Intent(splashActivity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            splashActivity.startActivity(intent);
            splashActivity.finish();
        }
    }
}
