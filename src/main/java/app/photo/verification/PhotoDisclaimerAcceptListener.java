/*
 * Accept handler for the photo disclaimer dialog. It dismisses the progress dialog, commits a true
 * flag to preferences and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and a true extra. It
 * then puts a true extra into the verification activity's result intent before calling
 * proceedToNextStep.
 */
package app.photo.verification;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import ch.dravitor.mobile.android.MainActivity;

public class PhotoDisclaimerAcceptListener implements DialogInterface.OnClickListener {

    public final PhotoVerificationRequestCallback activity;

    public PhotoDisclaimerAcceptListener(PhotoVerificationRequestCallback activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.progressDialog.dismiss();
        SharedPreferences.Editor prefsEditor = activity.verificationActivity.personalDataStorage.preferences.getPreferences().edit();
        prefsEditor.putBoolean("pthUpaldjadas", true);
        // commit writes synchronously, so the flag is stored before MainActivity is started.
        prefsEditor.commit();

        Intent intent = new Intent(activity.verificationActivity, MainActivity.class);
        intent.putExtra("strMytcks", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.verificationActivity.startActivity(intent);
        // ensureResultIntent is called before putExtra so that resultIntent exists to carry the
        // extra.
        activity.verificationActivity.ensureResultIntent();
        activity.verificationActivity.resultIntent.putExtra("fnshExt", true);
        activity.verificationActivity.proceedToNextStep();
    }
}
