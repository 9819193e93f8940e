/*
 * Finishes the PIN step once the customer and ticket sync that PinCallback starts has settled.
 * Success and failure both end through PinInputActivity.finishWithSuccess; a failure is only
 * logged first, so it never keeps the user on this screen.
 */
package app.input.ui;

import android.app.Activity;

import ch.dravitor.mobile.android.ui.input.PinInputActivity;

import app.ui.base.callback.ActivityBoundCallback;

public class CustomerSyncCallback extends ActivityBoundCallback{
    public final PinInputActivity pinActivity;

    public CustomerSyncCallback(PinInputActivity pinActivity, Activity activity) {
        super(activity);
        this.pinActivity = pinActivity;
    }

    @Override
    public void onError2(Throwable error) {
        pinActivity.logger.error("Failed to sync customer and tickets");
        PinInputActivity.finishWithSuccess(this.pinActivity);
    }

    @Override
    public void onResult(Object o) {
        finishSync();
    }

    public void finishSync() {
        PinInputActivity.finishWithSuccess(this.pinActivity);
    }

}
