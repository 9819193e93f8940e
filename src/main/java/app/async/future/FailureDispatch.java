package app.async.future;

import g.c.b.d.a.g_2;

/**
 * Posts one failure to one stored listener via a.
 */
public class FailureDispatch implements Runnable {

    public final Throwable failure;
    public final g_2 listener;

    public FailureDispatch(Throwable failure, g_2 listener) {
        this.failure = failure;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(failure);
    }
}
