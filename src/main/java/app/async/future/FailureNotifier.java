package app.async.future;

import g.c.b.d.a.g_2;

/**
 * Posts one failure to one listener that registered after completion.
 */
public class FailureNotifier implements Runnable{
    public final g_2 listener;
    public final Throwable failure;

    public FailureNotifier(CallbackFuture owner, g_2 listener, Throwable failure) {
        this.listener = listener;
        this.failure = failure;
    }

    @Override
    public void run() {
        listener.a(failure);
    }
}
