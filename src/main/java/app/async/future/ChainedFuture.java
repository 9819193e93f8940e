/*
 * Wraps a ListenableFuture together with the executor that later steps run on and the
 * HandlerFactory used for listener handlers. join blocks for the result, addListener hands it to a
 * CallbackFuture, and transform queues a ComputeTask on the result and yields a new ChainedFuture.
 * Each of these marks the future as used. A future still unused at finalization gets a listener
 * that rethrows its failure.
 */
package app.async.future;

import app.async.HandlerFactory;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChainedFuture<V> {

    public final ListenableFuture<V> future;
    public final ListeningExecutorService executor;
    public final HandlerFactory handlerFactory;
    /**
     * join, addListener and transform set this; finalize reads it.
     */
    public final AtomicBoolean used = new AtomicBoolean(false);

    public ChainedFuture(ListenableFuture<V> future, ListeningExecutorService executor, HandlerFactory handlerFactory) {
        this.future = future;
        this.executor = executor;
        this.handlerFactory = handlerFactory;
    }

    public V join() throws ExecutionException, InterruptedException {
        used.set(true);
        return future.get();
    }

    public CallbackFuture<V> addListener(FutureCallback<V> listener) {
        // Creating the CallbackFuture registers the listener before it is attached to the future,
        // so completion cannot race ahead of registration.
        CallbackFuture<V> callback = new CallbackFuture<V>(listener, handlerFactory.newHandler());
        // directExecutor runs onSuccess or onFailure on the thread that completes the future, and
        // that thread then waits on the CallbackFuture's loaders.
        Futures.addCallback(future, callback, MoreExecutors.directExecutor());
        used.set(true);
        return callback;
    }

    public <O> ChainedFuture<O> transform(ComputeTask<V, O> task) {
        final ListeningExecutorService exec = executor;
        // The task is submitted only after this future succeeds. A failure passes straight to the
        // returned future without running the task.
        ListenableFuture<O> future = Futures.transformAsync(
                this.future,
                new TransformStep<V, O>(task, exec), MoreExecutors.directExecutor()
        );
        used.set(true);
        return new ChainedFuture<O>(future, executor, handlerFactory);
    }

    @Override
    public void finalize() throws Throwable {

        // A future nobody consumed still gets a listener, so its failure is not lost silently
        if (!used.get()) {
            addListener(new FutureCallback<V>() {
                @Override
                public void onFailure(Throwable error) {
                    // Because addListener posts notifications, this throw happens inside the
                    // posted runnable on the handler's thread.
                    throw new RuntimeException("Rethrowing unhandled exception.", error);
                }

                @Override
                public void onSuccess(V value) {

                }
            });
        }

        super.finalize();
    }

    public final class TransformStep<I, O> implements AsyncFunction<I, O> {
        public ComputeTask<I, O> task;
        public ListeningExecutorService executor;

        public TransformStep(ComputeTask<I, O> task, ListeningExecutorService executor) {
            this.task = task;
            this.executor = executor;
        }

        @Override
        public ListenableFuture<O> apply(I input) throws RejectedExecutionException {
            // The input is stored on the task instance, and call() reads it on the executor
            // thread.
            task.input = input;
            // The submitted task's future becomes the result of the transformAsync step.
            return executor.submit(task);
        }

    }
}
