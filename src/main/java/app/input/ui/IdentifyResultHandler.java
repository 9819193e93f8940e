package app.input.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.identify.IdentifySuccessActivity;
import ch.dravitor.mobile.android.ui.input.IdentifyCodeInputActivity;

import d.b.k.h_2;

import app.backend.rest.model.ServiceResponse;
import app.season.IdentifyService;
import app.ui.base.callback.ActivityBoundCallback;
import app.ui.util.ChooserUtil;

/**
 * Receives the IdentifyService.IdentifyStatusResult from IdentifyCallable on the activity side.
 * The progress dialog is dismissed on every outcome.
 */
public class IdentifyResultHandler extends ActivityBoundCallback {
    public final IdentifyCodeInputActivity identifyActivity;
    public final h_2 progressDialog;

    public IdentifyResultHandler(IdentifyCodeInputActivity identifyActivity, Activity activity, h_2 progressDialog) {
        super(activity);
        this.identifyActivity = identifyActivity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onError(Throwable luaThrowable) {
        progressDialog.dismiss();
        identifyActivity.errorHandler.show(identifyActivity.getString(R.string.error), luaThrowable.getMessage(), luaThrowable);
    }

    @Override
    public void onResult(Object o) {

        // Any other result type fails here with ClassCastException.
        final ServiceResponse response = (IdentifyService.IdentifyStatusResult) o;
        progressDialog.dismiss();
        if (response.getStatus().equals(ServiceResponse.Status.SUCCESS)) {
            // The flow result is set and this step finishes before IdentifySuccessActivity starts.
            // The extras carry MainActivity and the success message id.
            identifyActivity.proceedToNextStep();

            Intent intent = new Intent(identifyActivity, IdentifySuccessActivity.class);
            intent.putExtra("nxtInt", MainActivity.class);
            intent.putExtra("tnrsMsg", R.string.identify_success);
            identifyActivity.startActivity(intent);
        } else {
            // Any status other than SUCCESS only shows a cancelable dialog, and the user stays on
            // the input screen.
            ChooserUtil.showCancelableDialog(this.activity, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.cancel();
                }
            });
        }
    }

}
