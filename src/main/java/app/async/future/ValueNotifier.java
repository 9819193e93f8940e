/*
 * Delivers an already recorded value straight to one listener on the handler thread, for listeners
 * that register after completion.
 */
package app.async.future;

import com.google.common.util.concurrent.FutureCallback;

public class ValueNotifier implements Runnable {
    public final FutureCallback listener;
    public final Object value;


    public ValueNotifier(CallbackFuture owner, FutureCallback listener, Object value) {
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void run() {
        listener.onSuccess(value);
    }
}
