/*
 * Keeps an executor and a HandlerFactory together; these are the two values a ChainedFuture takes
 * for running later steps and building listener handlers.
 */
package app.async.future;

import app.async.HandlerFactory;
import com.google.common.util.concurrent.ListeningExecutorService;

public abstract class ListeningExecutorBase {
    public final ListeningExecutorService executor;
    public final HandlerFactory handlerFactory;

    public ListeningExecutorBase(ListeningExecutorService executor, HandlerFactory handlerFactory) {
        this.executor = executor;
        this.handlerFactory = handlerFactory;
    }
}
