/*
 * NotifyListenersTask posts one of these per listener. When run on the handler thread, it calls
 * onSuccess with the value held by that task.
 */
package app.async.future;

import com.google.common.util.concurrent.FutureCallback;

public class ValueDispatch implements Runnable{

    public final NotifyListenersTask notifier;
    public final FutureCallback listener;

    public ValueDispatch(NotifyListenersTask notifier, FutureCallback listener) {
        this.notifier = notifier;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onSuccess(notifier.value);
    }
}
