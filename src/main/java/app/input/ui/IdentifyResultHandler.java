/*
 * Reacts to the outcome of IdentifyCallable: it always dismisses the progress dialog first, then
 * either advances the flow and shows a success screen or, on a non-success status, shows a
 * cancelable dialog. Thrown errors go to the activity's error handler together with the
 * exception's message.
 */
package app.input.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.base.AutoTerminateScreen;
import ch.dravitor.mobile.android.ui.input.IdentifyCodeInputActivity;

import androidx.appcompat.app.AlertDialog;

import app.backend.rest.model.ServiceResponse;
import app.season.IdentifyService;
import app.ui.base.callback.ActivityBoundCallback;
import app.ui.util.ChooserUtil;

public class IdentifyResultHandler extends ActivityBoundCallback {
    public final IdentifyCodeInputActivity identifyActivity;
    public final AlertDialog progressDialog;

    public IdentifyResultHandler(IdentifyCodeInputActivity identifyActivity, Activity activity, AlertDialog progressDialog) {
        super(activity);
        this.identifyActivity = identifyActivity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onError2(Throwable error) {
        progressDialog.dismiss();
        // error.getMessage() can be null and is passed through unchanged.
        identifyActivity.errorHandler.handleError(identifyActivity.getString(R.string.error), error.getMessage(), error);
    }

    @Override
    public void onResult(Object o) {

        // The task result must be an IdentifyStatusResult, which is a ServiceResponse, or this
        // cast throws.
        final ServiceResponse response = (IdentifyService.IdentifyStatusResult) o;
        progressDialog.dismiss();
        if (response.getStatus().equals(ServiceResponse.Status.SUCCESS)) {
            // The flow result is set and this step finishes before the success screen (AutoTerminateScreen) starts.
            // The extras carry MainActivity and the success message id.
            identifyActivity.proceedToNextStep();

            Intent intent = new Intent(identifyActivity, AutoTerminateScreen.class);
            intent.putExtra("nxtInt", MainActivity.class);
            intent.putExtra("text", R.string.identify_success);
            identifyActivity.startActivity(intent);
        } else {
            // The flow does not advance here; cancelling only closes the dialog and the activity
            // stays open.
            ChooserUtil.showCancelableDialog(this.activity, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.cancel();
                }
            });
        }
    }

}
