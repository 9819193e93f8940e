/*
 * Future callback that delivers results and errors to onResult and onError2 only while its
 * activity is set and not finishing. Otherwise they are dropped silently.
 */
package app.ui.base.callback;

import android.app.Activity;

public abstract class ActivityBoundCallback<T> extends LoggingCallback<T> {

    public Activity activity;


    public ActivityBoundCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(T result) {
        if (isActive()) {
            onResult(result);
        }
    }
    public abstract void onResult(T result);

    @Override
    public final void onError(Throwable throwable) {
        if (isActive()) {
            onError2(throwable);
        }
    }
    public abstract void onError2(Throwable throwable);

    public boolean isActive() {
        // Both delivery paths use this check, so subclasses may override it to add conditions.
        return activity != null && !activity.isFinishing();
    }
}
