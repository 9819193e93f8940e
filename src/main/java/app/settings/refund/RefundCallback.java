/*
 * Finishes a refund request on RefundActivity, and both outcomes close the progress dialog first.
 * An error goes to the activity's error handler with the error's message. A result clears the
 * refund container and shows a success dialog that quotes the amount from tvAmount. That dialog's
 * OK button leads back to the main screen through ToMainListener.
 */
package app.settings.refund;

import android.app.Activity;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.settings.refund.RefundActivity;

import app.ui.base.callback.ActivityBoundCallback;
import app.ui.util.DialogUtils;

public class RefundCallback extends ActivityBoundCallback<Object> {

    public final androidx.appcompat.app.AlertDialog dialog;

    public final RefundActivity activity;

    public RefundCallback(RefundActivity activity, Activity activity2, androidx.appcompat.app.AlertDialog dialog) {
        super(activity2);
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onError2(final Throwable error) {
        dialog.dismiss();
        // getMessage may be null and is passed on unchanged.
        activity.errorHandler.handleError(activity.getString(R.string.error), error.getMessage(), error);
    }

    @Override
    public void onResult(Object refundResult) {
        dialog.dismiss();
        activity.refundContainer.removeAllViews();
        DialogUtils.showDialog(activity, activity.getString(R.string.refund_success_title),
                activity.getString(R.string.refund_success_msg, activity.tvAmount.getText()),
                activity.getString(android.R.string.ok),
                new ToMainListener(activity), false, null, null, false, activity.refundCardDetails);
    }
}
