package app.ui.base;

import android.app.Activity;

import g.c.b.d.a.g_2;

/**
 * Only stores an activity together with a g_2 of String.
 */
public class AsyncRequest {
    public final Activity activity;
    public final g_2<String> future;

    public AsyncRequest(Activity activity, g_2<String> future) {
        this.activity = activity;
        this.future = future;
    }
}
