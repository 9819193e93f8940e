/*
 * Holds the Handler that future callbacks post their listener notifications through.
 */
package app.async;

import android.os.Handler;

public class MainThreadHandler {
    public final Handler handler;

    public MainThreadHandler(Handler handler) {
        this.handler = handler;
    }
}
