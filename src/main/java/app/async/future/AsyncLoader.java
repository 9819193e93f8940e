package app.async.future;

import g.c.b.d.a.k_2;
import g.c.b.d.a.m_2;
import g.c.b.d.a.n_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public abstract class AsyncLoader<P> {

    /**
     * One thread per loader: tasks run one at a time in submission order, so the object from
     * loadInput needs no locking.
     */
    public m_2 executor = n_2.a(Executors.newSingleThreadExecutor());

    public abstract P loadInput();

    public <R> ChainedFuture<R> submit(final ComputeTask<P, R> task) {
        final k_2<R> future = executor
                .submit_2(new Callable<R>() {
                    @Override
                    public R call() throws Exception {
                        // loadInput is called on the loader's thread for every task.
                        return task.compute(loadInput());
                    }
                });
        return new ChainedFuture<R>(future, executor, null);
    }
}
