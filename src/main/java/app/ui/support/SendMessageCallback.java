/*
 * Handles the result of sending a support message from SendMessageActivity. In both outcomes it
 * first dismisses the progress dialog and re-enables the send button. A failure, or a null
 * response, passes the generic error title and message to the activity's error handler. A non-null
 * response clears the message field and shows a success dialog whose button returns to
 * MainActivity with the strMytcks extra.
 */
package app.ui.support;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.settings.support.SendMessageActivity;

import app.backend.rest.model.ServiceResponse;
import app.ui.util.DialogUtils;

import com.google.common.util.concurrent.FutureCallback;

public class SendMessageCallback implements FutureCallback
{
    public final SendMessageActivity activity;
    public final AlertDialog dialog;

    public SendMessageCallback(SendMessageActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Throwable e) {
        dialog.dismiss();
        activity.sendSupportRequestButton.setEnabled(true);

        String title = activity.getString(R.string.error_global_title);
        String message = activity.getString(R.string.error_global_message);

        activity.errorHandler.handleError(title, message, e);
    }

    @Override
    public void onSuccess(Object o) {

        // The callback is declared raw, so the result arrives as Object and is cast to
        // ServiceResponse.
        ServiceResponse response = (ServiceResponse) o;
        dialog.dismiss();
        activity.sendSupportRequestButton.setEnabled(true);

        if (response != null) {

            activity.supportMessageEditText.setText("");

            DialogUtils.showDialog(activity, activity.getString(R.string.support_success_title),activity.getString(R.string.support_success_msg),
                    (dialogInterface, which) -> {
                        Intent intent = new Intent(activity, MainActivity.class);
                        // CLEAR_TOP closes the activities above an existing MainActivity, this one
                        // included, so the user lands back on it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("strMytcks",true);
                        activity.startActivity(intent);
                        dialogInterface.dismiss();
                    }, false);

        } else {
            String title = activity.getString(R.string.error_global_title);
            String message = activity.getString(R.string.error_global_message);

            // There is no exception in this case, so null is passed as the cause.
            activity.errorHandler.handleError(title, message, null);
        }
    }
}
