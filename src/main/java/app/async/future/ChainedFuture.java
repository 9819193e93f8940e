package app.async.future;

import app.async.HandlerFactory;
import g.c.b.d.a.c_2;
import g.c.b.d.a.g_2;
import g.c.b.d.a.i_2;
import g.c.b.d.a.k_2;
import g.c.b.d.a.m_2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Any join, addListener or transform marks the future used; finalize checks that flag.
 */
public class ChainedFuture<V> {

    public final k_2<V> future;
    public final m_2 executor;
    public final HandlerFactory handlerFactory;
    public final AtomicBoolean used = new AtomicBoolean(false);

    public ChainedFuture(k_2<V> future, m_2 executor, HandlerFactory handlerFactory) {
        this.future = future;
        this.executor = executor;
        this.handlerFactory = handlerFactory;
    }

    public V join() throws ExecutionException, InterruptedException {
        used.set(true);
        return future.get();
    }

    /**
     * Each call creates its own handler and CallbackFuture for this one listener.
     */
    public CallbackFuture<V> addListener(g_2<V> listener) {
        CallbackFuture<V> callback = new CallbackFuture<V>(listener, handlerFactory.newHandler());
        i_2.a(future, callback);
        used.set(true);
        return callback;
    }

    /**
     * Runs task on this chain's executor once the input is ready; the new chain shares executor
     * and handlerFactory.
     */
    public <O> ChainedFuture<O> transform(ComputeTask<V, O> task) {
        final m_2 exec = executor;
        k_2<O> future = i_2.b(
                this.future,
                new TransformStep<V, O>(task, exec)
        );
        used.set(true);
        return new ChainedFuture<O>(future, executor, handlerFactory);
    }

    @Override
    public void finalize() throws Throwable {

        // A future nobody consumed still gets a listener, so its failure is not lost silently
        if (!used.get()) {
            addListener(new g_2<V>() {
                @Override
                public void a(Throwable error) {
                    throw new RuntimeException("Rethrowing unhandled exception.", error);
                }

                @Override
                public void b(V value) {

                }
            });
        }

        super.finalize();
    }

    public final class TransformStep<I, O> implements c_2<I, O> {
        public ComputeTask<I, O> task;
        public m_2 executor;

        public TransformStep(ComputeTask<I, O> task, m_2 executor) {
            this.task = task;
            this.executor = executor;
        }

        @Override
        public k_2<O> a(I input) throws RejectedExecutionException {
            // The input is stored in the task object, so one task instance shared by two chains
            // can have its input overwritten.
            task.input = input;
            return executor.submit_2(task);
        }

    }
}
