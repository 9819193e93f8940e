/*
 * Completes the final order step. On success it ignores the result, dismisses the progress dialog
 * and finishes the purchase flow for the stored order id. On error it dismisses the dialog,
 * re-enables the continue button and reports the message through the activity's error handler.
 */
package order.flow;

import android.app.Activity;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.buy.OrderOverviewActivity;

import androidx.appcompat.app.AlertDialog;

import app.ui.base.callback.ActivityBoundCallback;

/**
 * Callback that dismisses the progress dialog and finishes the purchase flow.
 */
public class ProceedCallback extends ActivityBoundCallback {

    public final OrderOverviewActivity activity;
    public final AlertDialog dialog;
    public final String orderId;

    public ProceedCallback(OrderOverviewActivity activity, Activity input,
                           AlertDialog dialog, String orderId) {
        super(input);
        this.activity = activity;
        this.dialog = dialog;
        this.orderId = orderId;
    }

    @Override
    public void onResult(Object updateRequestResult) {
        proceedToOrder();
    }

    /**
     * The dialog is dismissed before finishPurchaseFlow runs; onError2 keeps the same order,
     * dismissing before refreshing the button.
     */
    public void proceedToOrder() {
        // Dismiss dialog
        dialog.dismiss();

        // Finish purchase flow.
        OrderOverviewActivity.finishPurchaseFlow(activity, orderId);
    }

    @Override
    public void onError2(Throwable t) {
        // Dismiss dialog.
        dialog.dismiss();

        // Refresh button.
        OrderOverviewActivity.refreshContinueButton(activity);

        // Handle error.
        activity.errorHandler.handleError(activity.getString(R.string.error), t.getMessage(), t);
    }
}
