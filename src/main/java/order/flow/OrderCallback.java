/*
 * Bridges a finished future to a wrapped callback: a failure is passed on unchanged. A success
 * discards the future's result and instead reports the price that OrderFlow.computePrice works out
 * for the stored ticket, which is -1 when its cached data is missing.
 */
package order.flow;

import app.billing.model.Ticket;

import com.google.common.util.concurrent.FutureCallback;

/**
 * Forwards the computed price of the order to the wrapped callback.
 */
public class OrderCallback implements FutureCallback {

    public final OrderFlow orderFlow;
    public final FutureCallback callback;
    public final Ticket request;

    public OrderCallback(OrderFlow orderFlow, FutureCallback callback, Ticket request) {
        this.orderFlow = orderFlow;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void onFailure(Throwable t) {
        callback.onFailure(t);
    }

    @Override
    public void onSuccess(Object result) {
        double price = orderFlow.computePrice(request);
        callback.onSuccess(price);
    }
}
