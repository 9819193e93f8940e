/*
 * Chooses and shows one error dialog on the given activity for a title, a message and an optional
 * exception. With no exception the message is shown as is. Otherwise the exception is logged and
 * sorted into network failures, server responses carrying a message, or a generic case.
 */
package app.ui.base;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import app.backend.rest.model.error.ResponseException;
import app.net.error.HttpStatusException;
import app.net.error.TransportException;
import app.net.error.WrappedHttpException;
import app.network.NetworkUtils;

import ch.dravitor.mobile.android.App;
import ch.dravitor.mobile.android.R;

import app.ui.util.DialogUtils;

import java.io.IOException;

public class ErrorHandler {

    public Activity activity;

    public ErrorHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleError(String tag, String message, Throwable throwable) {
        // With no exception there is nothing to classify, so the caller's message is shown and
        // nothing is logged.
        if (throwable == null) {
            DialogUtils.showMessageDialog(activity, tag, message);
            return;
        }

        // Unwraps one level, so for example a RuntimeException wrapping an IOException is treated
        // as a network error.
        if (throwable instanceof RuntimeException && throwable.getCause() != null) {
            throwable = throwable.getCause();
        }

        Log.e("ErrorHandlingActivity", "Error occurred: " + (tag != null ? tag + ": " : "") + message, throwable);

        boolean isNetworkError = false;

        if (throwable instanceof TransportException || throwable instanceof WrappedHttpException || throwable instanceof HttpStatusException || throwable instanceof IOException) {
            // Picks the offline text when no network is available, and otherwise the communication
            // error text.
            if (!NetworkUtils.isNetworkAvailable()) {
                DialogUtils.showMessageDialog(activity, activity.getText(R.string.error_network_title).toString(), activity.getText(R.string.error_offline_message).toString());
            } else {
                DialogUtils.showMessageDialog(activity, activity.getText(R.string.error_communication_title).toString(), activity.getText(R.string.error_communication_message).toString());
            }
            isNetworkError = true;
        }

        // The flag keeps network errors from getting a second dialog from the branches below.
        if (isNetworkError) {
            // Do nothing
        } else if (throwable instanceof ResponseException && !TextUtils.isEmpty(((ResponseException) throwable).getMessage())) {
            DialogUtils.showMessageDialog(activity, tag, ((ResponseException) throwable).getMessage());
        } else {
            // Throws instead of showing the generic dialog when getSecurityCheckService returns null.
            if (App.getComponent().getSecurityCheckService() == null) {
                throw new NullPointerException();
            }

            DialogUtils.showMessageDialog(activity, tag, activity.getString(R.string.error_global_message));
        }
    }
}
