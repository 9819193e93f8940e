/*
 * Receives the outcome of the delete request and dismisses the progress dialog on every path. A
 * true result wipes the device data and marks onboarding as seen. A false result or an exception
 * shows the delete error through the screen's error handler.
 */
package app.customer.delete;

import android.app.Dialog;

import ch.dravitor.mobile.android.R;

import app.device2.DeviceService;
import app.storage.impl.PublicPreferences;
import app.ui.base.BaseActivity;

import com.google.common.util.concurrent.FutureCallback;

public class DeleteCallback implements FutureCallback<Boolean> {
    public final BaseActivity screen;
    public final Dialog dialog;
    public final DeleteCustomerHandler handler;

    public DeleteCallback(DeleteCustomerHandler handler, Dialog dialog, BaseActivity screen) {
        this.handler = handler;
        this.dialog = dialog;
        this.screen = screen;
    }

    @Override
    public void onSuccess(Boolean result) {
        dialog.dismiss();

        // CheckPasswordTask turns a missing reply field into false, so result is non-null when
        // unboxed here.
        if (result) {
            DeviceService.clearAllData();
            PublicPreferences preferences = handler.settings;
            // This flag is written after clearAllData, so it is set on the wiped state rather than
            // before the wipe.
            preferences.putBoolean("hasSeenOnBoarding", true);
        } else {
            screen.errorHandler.handleError(null, screen.getString(R.string.delete_customer_error_title), null);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        dialog.dismiss();

        // Unlike the false branch in onSuccess, this passes the throwable on, so the error handler
        // receives the cause.
        screen.errorHandler.handleError(
                null, screen.getString(R.string.delete_customer_error_title), t);
    }
}
