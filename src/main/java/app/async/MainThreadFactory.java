/*
 * Creates MainThreadHandler wrappers around a Handler bound to the main looper, so runnables
 * posted through them run on the main thread.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;

public class MainThreadFactory implements HandlerFactory {
    @Override
    public MainThreadHandler newHandler() {
        return new MainThreadHandler(new Handler(Looper.getMainLooper()));
    }
}
