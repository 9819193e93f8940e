/*
 * Callback for the photo verification request. A result dismisses the progress dialog, clears
 * verificationPending and shows the disclaimer dialog, whose accept button runs
 * PhotoDisclaimerAcceptListener. An error dismisses the progress dialog, clears
 * verificationPending and passes the exception and its message to the activity's errorHandler.
 */
package app.photo.verification;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.personal_photo.RequestPhotoVerificationActivity;

import app.backend.rest.model.ServiceResponse;
import app.ui.base.callback.ActivityBoundCallback;
import app.ui.util.DialogUtils;

public class PhotoVerificationRequestCallback extends ActivityBoundCallback {

    public final androidx.appcompat.app.AlertDialog progressDialog;
    public final RequestPhotoVerificationActivity verificationActivity;

    public PhotoVerificationRequestCallback(RequestPhotoVerificationActivity verificationActivity, Activity activity, androidx.appcompat.app.AlertDialog progressDialog) {
        super(activity);

        this.verificationActivity = verificationActivity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResult(Object response) {
        // The response is cast but its contents are not checked, so the disclaimer follows any
        // result; an object that is not a ServiceResponse throws ClassCastException here.
        ServiceResponse serviceResponse = (ServiceResponse) response;

        showDisclaimer();
    }

    @Override
    public void onError2(Throwable e) {
        progressDialog.dismiss();

        verificationActivity.verificationPending = false;

        String title = verificationActivity.getString(R.string.error);
        String message = e.getMessage();
        verificationActivity.errorHandler.handleError(title, message, e);
    }

    public void showDisclaimer() {

        progressDialog.dismiss();
        verificationActivity.verificationPending = false;
        // The listener receives this callback so it can reach progressDialog and
        // verificationActivity.
        PhotoDisclaimerAcceptListener acceptListener = new PhotoDisclaimerAcceptListener(this);

        // Inflated with a null parent, so the layout root's own layout params are not applied.
        View dialogView = LayoutInflater.from(verificationActivity).inflate(R.layout.partial_photo_disclaimer, null);
        DialogUtils.showCustomDialog(verificationActivity, null, null, dialogView, acceptListener, false);
    }
}
