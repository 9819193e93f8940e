/*
 * Runs on the listener loader with the listener list and posts one ValueDispatch per listener to
 * the owner's handler. Each registered listener then receives the value on that thread.
 */
package app.async.future;

import com.google.common.util.concurrent.FutureCallback;

import java.util.List;

public class NotifyListenersTask extends ComputeTask {
    public final CallbackFuture owner;
    public final Object value;

    public NotifyListenersTask(CallbackFuture owner, Object value) {
        this.owner = owner;
        this.value = value;
    }


    @Override
    public Object compute(Object o) throws Exception {
        for (Object callback : (List) o) {

            // Passes itself so that the dispatch reads the value from this task.
            owner.handler.handler.post(new ValueDispatch(this, (FutureCallback) callback));
        }
        return null;
    }
}
