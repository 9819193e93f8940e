package app.async.future;

import app.async.HandlerFactory;
import g.c.b.d.a.m_2;

/**
 * Pairs the task executor with the factory that makes callback handlers.
 */
public abstract class ListeningExecutorBase {
    public final m_2 executor;
    public final HandlerFactory handlerFactory;

    public ListeningExecutorBase(m_2 executor, HandlerFactory handlerFactory) {
        this.executor = executor;
        this.handlerFactory = handlerFactory;
    }
}
