package app.ui.base;

import android.app.Activity;

import com.google.common.util.concurrent.FutureCallback;

/**
 * Only stores an activity together with a FutureCallback of String.
 */
public class AsyncRequest {
    public final Activity activity;
    public final FutureCallback<String> future;

    public AsyncRequest(Activity activity, FutureCallback<String> future) {
        this.activity = activity;
        this.future = future;
    }
}
