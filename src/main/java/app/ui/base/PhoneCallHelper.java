package app.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import ch.dravitor.mobile.android.R;

import app.ui.util.DialogUtils;
import app.ui.util.ToastHelper;

public class PhoneCallHelper {
    public final Activity activity;
    /**
     * Keeps the last dial intent after dialNumber runs.
     */
    public Intent dial;

    public PhoneCallHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Show a dialog offering to call the given number
     *
     * @param serviceNumber The number shown as dialog message
     */
    public void showCallDialog(final String serviceNumber) {

        // Dialling happens only when the positive button is pressed.
        final DialogInterface.OnClickListener positiveClickListener = (dialog, which) -> dialNumber(serviceNumber, dialog, which);

        DialogUtils.showConfirmDialog(activity, serviceNumber, null, positiveClickListener,
                activity.getString(R.string.call_button), true);
    }

    /**
     * Dial supplied number
     *
     * @param serviceNumber The number being dialled
     * @param dialog The dialog box instance being dismissed
     * @param which The clicked button
     */
    public void dialNumber(String serviceNumber, DialogInterface dialog, int which) {
        dialog.dismiss();

        // Replaces the first character with +41, e.g. "0581234567" becomes "tel:+41581234567". An
        // empty number throws here, outside the try.
        String num = "tel:+41" + serviceNumber.substring(1);

        // If no app handles ACTION_DIAL, the RuntimeException is logged and shown as a toast
        // instead of crashing.
        try {
            dial = new Intent(Intent.ACTION_DIAL);
            dial.setData(Uri.parse(num));
            activity.startActivity(dial);
        } catch (RuntimeException e) {
            Log.e("CallTelephoneD", "Error dialing service line tel", e);
            ToastHelper.show(activity.getApplicationContext(), activity.getString(R.string.error_global_message));
        }
    }
}
