/*
 * View callbacks for renewal: start an order flow for a subscription, report one already bought,
 * and show errors.
 */
package app.abo.card;

import app.billing.model.Subscription;
import app.ui.base.ErrorView;
import order.flow.OrderFlow;

public interface TorraBexContract extends ErrorView {

    void startTicketFlow(OrderFlow purchaseFlow, Subscription ticketType);

    void showAlreadyBought();
}
