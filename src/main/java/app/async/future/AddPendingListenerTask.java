/*
 * Runs on a CallbackFuture's completion-flag loader. While the flag is unset, it registers the
 * listener by submitting an AddListenerTask to the listener loader and waiting for it.
 */
package app.async.future;

import com.google.common.util.concurrent.FutureCallback;

import java.util.concurrent.atomic.AtomicBoolean;

// Registers the listener unless a result is already there; returns whether it is.
public class AddPendingListenerTask extends ComputeTask {
    public final CallbackFuture owner;
    public final FutureCallback listener;

    public AddPendingListenerTask(CallbackFuture owner, FutureCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public Object compute(Object o) throws Exception {
        AtomicBoolean completed = (AtomicBoolean) o;
        if (!completed.get()) {
            try {
                // The blocking join keeps the flag loader's thread busy until registration
                // finishes. onSuccess and onFailure set the flag on that same thread, so they
                // cannot slip in between the check and the add.
                owner.listeners.submit(new AddListenerTask(owner, listener)).join();
            } catch (Exception e) {
                // A registration error goes to this listener alone, posted on the owner's handler
                // thread.
                owner.handler.handler.post(new FailureNotifier(owner, listener, e));
            }
        }
        return completed.get();
    }
}
