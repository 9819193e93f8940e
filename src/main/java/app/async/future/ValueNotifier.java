package app.async.future;

import g.c.b.d.a.g_2;

/**
 * Hands a value captured at construction to one late listener.
 */
public class ValueNotifier implements Runnable {
    public final g_2 listener;
    public final Object value;


    public ValueNotifier(CallbackFuture owner, g_2 listener, Object value) {
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void run() {
        listener.b(value);
    }
}
