package app.async.future;

import g.c.b.d.a.g_2;

import java.util.List;

/**
 * Must run on the listeners loader's thread; the LinkedList has no locking of its own.
 */
public class AddListenerTask extends ComputeTask {
    public final g_2 listener;

    public AddListenerTask(CallbackFuture owner, g_2 listener) {
        this.listener = listener;
    }

    @Override
    public Object compute(Object o) throws Exception {
        ((List) o).add(listener);
        return null;
    }
}
