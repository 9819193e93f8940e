/*
 * Confirmation button handler, whatever button was pressed: it closes the dialog, then starts the
 * refund for the ticket id captured at construction through RefundActivity.startRefund.
 */
package app.settings.refund;

import android.content.DialogInterface;

import ch.dravitor.mobile.android.ui.settings.refund.RefundActivity;

public class RefundConfirmListener implements DialogInterface.OnClickListener {

    public final String ticketId;
    public final RefundActivity activity;

    public RefundConfirmListener(RefundActivity activity, String ticketId) {
        this.activity = activity;
        this.ticketId = ticketId;
    }

    @Override
    public void onClick(final DialogInterface dialog, int i) {
        dialog.dismiss();
        RefundActivity.startRefund(activity, ticketId);
    }
}
