/*
 * Dialog button handler that dismisses the dialog on any button and does nothing else.
 */
package app.settings.refund;

import android.content.DialogInterface;

import ch.dravitor.mobile.android.ui.settings.refund.RefundActivity;

public class DismissListener implements DialogInterface.OnClickListener {

    public DismissListener(RefundActivity activity) {
    }

    @Override
    public void onClick(final DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
