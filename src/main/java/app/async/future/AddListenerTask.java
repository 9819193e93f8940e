/*
 * Appends one listener to the list supplied by a CallbackFuture's listener loader. Because it runs
 * on that loader's single thread, it touches the list without locking.
 */
package app.async.future;

import com.google.common.util.concurrent.FutureCallback;

import java.util.List;

public class AddListenerTask extends ComputeTask {
    public final FutureCallback listener;

    public AddListenerTask(CallbackFuture owner, FutureCallback listener) {
        this.listener = listener;
    }

    @Override
    public Object compute(Object o) throws Exception {
        ((List) o).add(listener);
        return null;
    }
}
