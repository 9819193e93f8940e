/*
 * Dialog button handler that, on any button, opens MainActivity with fixed intent flags and then
 * finishes the RefundActivity it was built with.
 */
package app.settings.refund;

import android.content.DialogInterface;
import android.content.Intent;

import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.ui.settings.refund.RefundActivity;

public class ToMainListener implements DialogInterface.OnClickListener {
    public final RefundActivity activity;

    public ToMainListener(RefundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        Intent intentMainActivity = new Intent(activity, MainActivity.class);
        intentMainActivity.setFlags(335544320);
        activity.startActivity(intentMainActivity);
        // Finishing after the start takes the refund screen out of the back stack, so Back does
        // not return to it.
        activity.finish();
    }
}
