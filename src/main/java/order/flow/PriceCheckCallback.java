/*
 * Handles a buy response on the order overview screen by comparing the price the backend returned
 * with the price held in the screen's ticket model. A match starts payment at once. A mismatch
 * shows a confirmation dialog with the new price: confirming runs the same payment choice, and
 * cancelling dismisses the dialog and re-enables the continue button. The payment path depends on
 * successCallback: with a payment alias the alias-based start method is used, and without one the
 * stored-payment method.
 */
package order.flow;

import android.app.Activity;
import android.content.DialogInterface;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.buy.OrderOverviewActivity;

import app.payment.alias.model.PaymentAlias;
import app.season.TicketService;
import app.billing.model.Ticket;
import app.validation.ValidationLauncher;
import app.ui.base.callback.ActivityBoundCallback;

import app.backend.rest.ForbiddenException;

import app.ui.util.DialogUtils;
import app.ui.util.PriceFormatter;

/**
 * Callback for the price check of an order.
 */
public class PriceCheckCallback extends ActivityBoundCallback {

    public final OrderOverviewActivity activity;
    public final PaymentAlias successCallback;

    public PriceCheckCallback(OrderOverviewActivity activity, Activity input, PaymentAlias successCallback) {
        super(input);
        this.activity = activity;
        this.successCallback = successCallback;
    }

    @Override
    public void onResult(Object updateRequestResult) {
        // The unchecked cast means any other result type throws ClassCastException here; the
        // model's double price is narrowed to float before the exact equality test below.
        TicketService.BuyTicketResult buyResponse = (TicketService.BuyTicketResult) updateRequestResult;

        // Check subscription price.
        if (buyResponse.ticket.price == Double.valueOf(((Ticket) activity.model).price).floatValue()) {
            // Start payment activity.
            if (successCallback != null) {
                OrderOverviewActivity.startDatatransPayment(activity, buyResponse.ticket.orderId, successCallback, buyResponse.ticket.developerPayload);
            } else {
                OrderOverviewActivity.startStoredPayment(activity, buyResponse.ticket.orderId, buyResponse.ticket.developerPayload);
            }
        } else {
            // Open dialog with confirmation
            DialogUtils.showConfirmDialog(
                activity,
                activity.getString(R.string.different_price_title),
                activity.getString(R.string.different_price_message, PriceFormatter.format(buyResponse.ticket.price)),
                activity.getString(R.string.different_price_buy_button),
                (dialog, which) -> confirmPriceChange(successCallback, buyResponse, dialog, which),
                (dialog, which) -> {
                    dialog.dismiss();
                    OrderOverviewActivity.refreshContinueButton(activity);
                },
                false
            );
        }
    }

    /**
     * Buys at the price the backend returned, picking the payment start the same way as a matching
     * price does, and only then dismisses the dialog; which is ignored.
     */
    public void confirmPriceChange(PaymentAlias successCallback, TicketService.BuyTicketResult buyResponse, DialogInterface dialog, int which) {
        if (successCallback != null) {
            OrderOverviewActivity.startDatatransPayment(activity, buyResponse.ticket.orderId, successCallback, buyResponse.ticket.developerPayload);
        } else {
            OrderOverviewActivity.startStoredPayment(activity, buyResponse.ticket.orderId, buyResponse.ticket.developerPayload);
        }

        // Dismiss dialog.
        dialog.dismiss();
    }

    /**
     * The continue button is re-enabled in every error case; a ForbiddenException then starts
     * request validation instead of the generic error report.
     */
    @Override
    public void onError2(Throwable t) {
        // Refresh button.
        OrderOverviewActivity.refreshContinueButton(activity);

        // Request validation when access is forbidden.
        if (t instanceof ForbiddenException) {
            activity.loginAboManager.startValidation(activity, ValidationLauncher.ValidationMode.REQUEST_VALIDATION);
        } else {
            activity.errorHandler.handleError(activity.getText(R.string.error).toString(), t.getMessage(), t);
        }
    }

}
