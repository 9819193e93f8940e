/*
 * Reloads the transport data and then the product catalog, each with a null argument, and returns
 * null; OrderFlow.computePrice only prices once both caches are non-null.
 */
package order.flow;

import java.util.concurrent.Callable;

/**
 * Refreshes the transport and product data.
 */
public class OrderSubmitTask implements Callable {

    public final OrderFlow orderFlow;

    public OrderSubmitTask(OrderFlow orderFlow) {
        this.orderFlow = orderFlow;
    }

    @Override
    public Object call() throws Exception {
        orderFlow.transportService.load(null);
        orderFlow.productCatalog.load(null);
        return null;
    }

}
