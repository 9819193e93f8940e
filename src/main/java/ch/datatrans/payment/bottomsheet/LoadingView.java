package ch.datatrans.payment.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import app.payment.ui.DelayedActionRunnable;
import app.payment.ui.ShowStep2Action;
import kotlin.jvm.functions.Function0;

/**
 * The progress shown while the payment screens wait: it turns while running, and on finish steps
 * through STEP2 and STEP3, one stepDuration apart, before it hides.
 */
public final class LoadingView extends ProgressBar {
    public enum Step {
        STEP1,
        STEP2,
        STEP3
    }

    /** Time each finishing step is shown, in milliseconds. */
    public long stepDuration = 300L;
    public boolean isRunning;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        setVisibility(View.GONE);
    }

    public void start() {
        isRunning = true;
        setStep(Step.STEP1);
        setVisibility(View.VISIBLE);
    }

    /** Runs the finishing steps, then hides; does nothing when not running. */
    public void finish() {
        if (isRunning) {
            scheduleStep(this, stepDuration, new ShowStep2Action(this));
        }
    }

    public void hide() {
        isRunning = false;
        setVisibility(View.GONE);
    }

    public void setStep(Step step) {
        setIndeterminate(step == Step.STEP1);
        setProgress(step == Step.STEP2 ? 50 : 100);
    }

    /** Runs the action after the delay, unless the view has stopped by then. */
    public static void scheduleStep(LoadingView view, long delay, Function0 action) {
        view.postDelayed(new DelayedActionRunnable(view, action), delay);
    }
}
