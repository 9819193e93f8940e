/*
 * Bridges a Guava future to listeners that are notified through a handler. Two single-thread
 * loaders hold its shared state: one owns the listener list, the other the completion flag, and
 * value or failure is written in the same task that sets the flag. The constructor either
 * registers its listener or, when completion is already recorded, posts the stored outcome to it
 * directly. onSuccess and onFailure set the flag first and then post the result to the registered
 * listeners.
 */
package app.async.future;

import app.async.MainThreadHandler;
import com.google.common.util.concurrent.FutureCallback;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CallbackFuture<V> implements FutureCallback<V> {

    public final MainThreadHandler handler;

    /**
     * The listener list is reached only through this loader's tasks, so adds and iterations run
     * one at a time on its thread.
     */
    public final AsyncLoader<List<FutureCallback<V>>> listeners = new AsyncLoader<List<FutureCallback<V>>>() {

        private final List<FutureCallback<V>> list = new LinkedList<FutureCallback<V>>();

        @Override
        public List<FutureCallback<V>> loadInput() {
            return list;
        }
    };

    /**
     * onSuccess and onFailure set this flag, and AddPendingListenerTask reads it, all on this
     * loader's single thread. That orders each registration against completion.
     */
    public final AsyncLoader<AtomicBoolean> completed = new AsyncLoader<AtomicBoolean>() {
        private final AtomicBoolean flag = new AtomicBoolean(false);

        @Override
        public AtomicBoolean loadInput() {
            return flag;
        }
    };


    /**
     * These fields are volatile because the constructor reads them on the calling thread after the
     * flag loader's task has returned.
     */
    public volatile V value;
    public volatile Throwable failure;

    public CallbackFuture(final FutureCallback<V> listener, final MainThreadHandler handler) {

        this.handler = handler;

        boolean alreadyCompleted;

        try {
            // This returns true when completion is already recorded. Otherwise the listener is now
            // in the list and will be reached by onSuccess or dispatchFailure.
            alreadyCompleted = (Boolean) completed.submit(new AddPendingListenerTask(this, listener)).join();

            if (!alreadyCompleted) {
                return;
            }

            // A non-null failure takes priority. Otherwise the value is posted, and it may be null
            // after a successful null result.
            if (failure != null) {
                postFailure(failure, listener);
            } else {
                handler.handler.post(new ValueNotifier(this, listener, value));
            }

        } catch (Exception e) {
            // Any error from the wait, including an ExecutionException wrapping a task failure,
            // goes to this listener only.
            postFailure(e, listener);
        }
    }

    /*
    * Accepts notification that value computing has completed and
    * notifies listeners.
    * */
    @Override
    public void onSuccess(final V value) {
        try {
            // The flag and value are set before the list is walked, so a listener registering
            // after this point takes the constructor's direct path instead.
            completed.submit(new ComputeTask<AtomicBoolean, Void>() {
                @Override
                public Void compute(AtomicBoolean flag) throws Exception {
                    flag.set(true);
                    CallbackFuture.this.value = value;
                    return null;
                }
            }).join();
            try {
                // An error while posting is rethrown to the outer catch, which reports it to the
                // registered listeners through dispatchFailure.
                listeners.submit(new NotifyListenersTask(this, value)).join();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } catch (Exception e) {
            dispatchFailure(e);
        }
    }

    /*
    * Accepts notification that value computing has failed and
    * notifies listeners.
    * */

    @Override
    public void onFailure(final Throwable error) {
        try {
            completed.submit(new ComputeTask<AtomicBoolean, Void>() {
                @Override
                public Void compute(AtomicBoolean flag) throws Exception {
                    flag.set(true);
                    failure = error;
                    return null;
                }
            }).join();
            // This reads the field just written, so the same Throwable reaches every listener in
            // the list.
            dispatchFailure(failure);
        } catch (Exception e) {
            // Unlike in onSuccess, errors here are wrapped and thrown to the caller rather than
            // dispatched to listeners.
            throw new RuntimeException(e);
        }
    }


    // Posts the failure to every registered listener on the handler's thread.
    public final void dispatchFailure(final Throwable failure) {
        // Blocks until each callback has been posted; the callbacks themselves run later on the
        // handler's thread.
        try {
            listeners.submit(new ComputeTask<List<FutureCallback<V>>, Void>() {
                @Override
                public Void compute(List<FutureCallback<V>> callbacks) throws Exception {
                    for (FutureCallback<V> callback : callbacks) {
                        handler.handler.post(new FailureDispatch(failure, callback));
                    }
                    return null;
                }
            }).join();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final void postFailure(final Throwable error, FutureCallback<V> listener) {
        // Notifies the given listener only, not the list.
        handler.handler.post(new FailureNotifier(this, listener, error));
    }


}
