package app.async.future;

import g.c.b.d.a.g_2;

/**
 * Reads the value from the shared notifier, so every stored listener gets the same value.
 */
public class ValueDispatch implements Runnable{

    public final NotifyListenersTask notifier;
    public final g_2 listener;

    public ValueDispatch(NotifyListenersTask notifier, g_2 listener) {
        this.notifier = notifier;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.b(notifier.value);
    }
}
