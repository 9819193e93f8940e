/*
 * Forwards the outcome of a payment-method registration to an optional Guava FutureCallback. A
 * success passes the RegisterPaymentResult on, an error becomes onFailure, and a null callback
 * drops both.
 */
package app.season;

import app.ui.base.callback.LoggingCallback;
import com.google.common.util.concurrent.FutureCallback;

public class RegisterPaymentCallback extends LoggingCallback<TicketService.RegisterPaymentResult> {

    public final FutureCallback callback;

    public RegisterPaymentCallback(TicketService ticketService, FutureCallback callback) {
        this.callback = callback;
    }

    @Override public void onSuccess(TicketService.RegisterPaymentResult response) {
        if (callback!=null) callback.onSuccess(response);
    }

    @Override public void onError(Throwable exception) {
        if (callback!=null) callback.onFailure(exception);
    }
}
