/*
 * Finishes QR identification after the sync: it dismisses the progress dialog in both outcomes,
 * then either calls QrScanActivity.showIdentifySuccess or reports the error through the activity's
 * error handler.
 */
package app.input.ui;

import android.app.Activity;

import app.ui.base.callback.ActivityBoundCallback;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.input.QrScanActivity;

import androidx.appcompat.app.AlertDialog;

public class ProceedCallback extends ActivityBoundCallback<Void> {

    public final QrScanActivity activity;
    public final AlertDialog progressDialog;

    public ProceedCallback(QrScanActivity activity, Activity context, AlertDialog progressDialog) {
        super(context);
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onError2(Throwable e) {
        progressDialog.dismiss();
        activity.errorHandler.handleError(activity.getString(R.string.error), e.getMessage(), e);
    }

    @Override
    public void onResult(Void result) {
        proceed();
    }

    /**
     * The dialog is dismissed first so it does not stay over whatever showIdentifySuccess opens.
     */
    public void proceed(){
        progressDialog.dismiss();
        QrScanActivity.showIdentifySuccess(activity, super.activity);
    }
}
