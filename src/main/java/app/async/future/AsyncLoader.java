/*
 * Serializes work on one object supplied by loadInput. Each submitted ComputeTask receives that
 * object on the loader's own thread, and its outcome comes back as a ChainedFuture. CallbackFuture
 * uses two such loaders, one for its listener list and one for its completion flag.
 */
package app.async.future;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AsyncLoader<P> {

    /**
     * At most one thread per loader, ended when idle: tasks run one at a time in submission order,
     * so the object from loadInput needs no locking.
     */
    public ListeningExecutorService executor = MoreExecutors.listeningDecorator(newIdleEndingSingleThreadExecutor());

    /**
     * Core and max size are both 1 with an unbounded queue, so extra tasks wait rather than being
     * rejected. allowCoreThreadTimeOut lets even that single thread end after 60 idle seconds.
     */
    private static ThreadPoolExecutor newIdleEndingSingleThreadExecutor() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public abstract P loadInput();

    public <R> ChainedFuture<R> submit(final ComputeTask<P, R> task) {
        final ListenableFuture<R> future = executor
                .submit(new Callable<R>() {
                    @Override
                    public R call() throws Exception {
                        // loadInput is called for each task on the worker thread, not once at
                        // submit time.
                        return task.compute(loadInput());
                    }
                });
        // The chained future shares this loader's executor, so later transform steps also run on
        // the single worker.
        return new ChainedFuture<R>(future, executor, null);
    }
}
