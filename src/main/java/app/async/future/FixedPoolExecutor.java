/*
 * Pairs a ten-thread fixed pool, decorated to return ListenableFutures, with the given
 * HandlerFactory.
 */
package app.async.future;

import app.async.HandlerFactory;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;

public class FixedPoolExecutor extends ListeningExecutorBase {

    public FixedPoolExecutor(HandlerFactory factory) {
        super(MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(10)), factory);
    }
}
