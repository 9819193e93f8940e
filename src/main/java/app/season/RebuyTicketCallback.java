package app.season;

import app.ui.base.callback.LoggingCallback;
import g.c.b.d.a.g_2;

/**
 * Passes the rebuy result or error on to the wrapped callback. A null callback drops both. The
 * ticketService argument is not kept.
 */
public class RebuyTicketCallback extends LoggingCallback<TicketService.BuyTicketResult> {

    public final g_2 callback;

    public RebuyTicketCallback(TicketService ticketService, g_2 callback) {
        this.callback = callback;
    }

    @Override public void onSuccess(TicketService.BuyTicketResult response) {
        if (callback!=null) callback.b(response);
    }

    @Override public void onError(Throwable exception) {
        if (callback!=null) callback.a(exception);
    }
}
