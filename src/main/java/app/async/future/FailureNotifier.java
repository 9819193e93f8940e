/*
 * Delivers a failure to one listener on the handler thread. It is used for registration errors and
 * for failures already recorded when a listener registers.
 */
package app.async.future;

import com.google.common.util.concurrent.FutureCallback;

public class FailureNotifier implements Runnable{
    public final FutureCallback listener;
    public final Throwable failure;

    public FailureNotifier(CallbackFuture owner, FutureCallback listener, Throwable failure) {
        this.listener = listener;
        this.failure = failure;
    }

    @Override
    public void run() {
        listener.onFailure(failure);
    }
}
