package order.flow;

import app.billing.model.Ticket;

import g.c.b.d.a.g_2;

/**
 * Forwards the computed price of the order to the wrapped callback.
 */
public class OrderCallback implements g_2 {

    public final OrderFlow orderFlow;
    public final g_2 callback;
    public final Ticket request;

    public OrderCallback(OrderFlow orderFlow, g_2 callback, Ticket request) {
        this.orderFlow = orderFlow;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void a(Throwable t) {
        callback.a(t);
    }

    @Override
    public void b(Object result) {
        // The incoming result is ignored; the price is recomputed from the stored request and may
        // be -1.
        double price = orderFlow.computePrice(request);
        callback.b(price);
    }
}
