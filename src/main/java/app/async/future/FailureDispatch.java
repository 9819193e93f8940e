/*
 * dispatchFailure posts one of these for each registered listener. When run on the handler thread,
 * it calls onFailure with the stored failure.
 */
package app.async.future;

import com.google.common.util.concurrent.FutureCallback;

public class FailureDispatch implements Runnable {

    public final Throwable failure;
    public final FutureCallback listener;

    public FailureDispatch(Throwable failure, FutureCallback listener) {
        this.failure = failure;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onFailure(failure);
    }
}
