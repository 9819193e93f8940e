package app.async.future;

import app.async.HandlerFactory;
import g.c.b.d.a.n_2;

import java.util.concurrent.Executors;

public class FixedPoolExecutor extends ListeningExecutorBase {

    public FixedPoolExecutor(HandlerFactory factory) {
        // Ten worker threads, fixed; further submitted tasks wait in the pool's queue.
        super(n_2.a(Executors.newFixedThreadPool(10)), factory);
    }
}
