/*
 * Forwards the outcome of a season-ticket purchase to an optional Guava FutureCallback. A success
 * passes the BuyTicketResult on, an error becomes onFailure, and with a null callback both are
 * dropped.
 */
package app.season;

import app.ui.base.callback.LoggingCallback;
import com.google.common.util.concurrent.FutureCallback;

public class BuyTicketCallback extends LoggingCallback<TicketService.BuyTicketResult> {

    public final FutureCallback callback;

    public BuyTicketCallback(TicketService ticketService, FutureCallback callback) {
        this.callback = callback;
    }

    @Override public void onSuccess(TicketService.BuyTicketResult response) {
        if (callback!=null) callback.onSuccess(response);
    }

    @Override public void onError(Throwable exception) {
        if (callback!=null) callback.onFailure(exception);
    }
}
