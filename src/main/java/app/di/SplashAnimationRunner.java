/*
 * Plays the splash exit: the upper view slides down a quarter of the screen height and the lower
 * view a full height, both over 350 ms, while the parent fades over 750 ms; after 350 ms the upper
 * view scales up for one second with the listener attached.
 */
package app.di;

import android.animation.Animator;
import android.util.DisplayMetrics;

import ch.dravitor.mobile.android.SplashActivity;

public class SplashAnimationRunner implements Runnable {
    public final SplashActivity activity;
    public final Animator.AnimatorListener listener;

    public SplashAnimationRunner(SplashActivity activity, Animator.AnimatorListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // On a 1080 by 1920 screen the upper view moves 480 px and its scale grows by 540 on both
        // axes.
        float parralaxDistanceY = displayMetrics.heightPixels / 4.0f;
        float scaleX = displayMetrics.widthPixels / 2.0f;

        activity.splashUpper.animate()
            .translationY(parralaxDistanceY)
            .setDuration(350L)
            .start();

        activity.splashLower.animate()
            .translationYBy(displayMetrics.heightPixels)
            .setDuration(350L)
            .start();

        activity.splashUpper.animate()
            .scaleXBy(scaleX)
            .scaleYBy(scaleX)
            .setStartDelay(350L)
            .setDuration(1000)
            .setListener(listener)
            .start();

        activity.animationParent.animate()
            .alpha(0.0f)
            .setDuration(750L)
            .start();
    }
}
