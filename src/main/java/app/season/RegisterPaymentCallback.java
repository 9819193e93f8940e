package app.season;

import app.ui.base.callback.LoggingCallback;
import g.c.b.d.a.g_2;

/**
 * Passes the registration result or error on to the wrapped callback. A null callback drops both.
 * The ticketService argument is not kept.
 */
public class RegisterPaymentCallback extends LoggingCallback<TicketService.RegisterPaymentResult> {

    public final g_2 callback;

    public RegisterPaymentCallback(TicketService ticketService, g_2 callback) {
        this.callback = callback;
    }

    @Override public void onSuccess(TicketService.RegisterPaymentResult response) {
        if (callback!=null) callback.b(response);
    }

    @Override public void onError(Throwable exception) {
        if (callback!=null) callback.a(exception);
    }
}
