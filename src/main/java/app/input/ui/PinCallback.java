/*
 * Handles the outcome of PIN verification for PinInputActivity. A VerificationResult carrying a
 * non-blank device password counts as success: the phone number becomes the step's result data and
 * the PIN view is marked valid, then an existing customer gets a stored flag and a background
 * customer sync whose CustomerSyncCallback ends the step, while anyone else proceeds at once.
 * Every failure, thrown or returned, ends in showOtpError with a message chosen here.
 */
package app.input.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import ch.dravitor.mobile.android.MainActivity;
import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.input.PinInputActivity;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.backend.rest.model.error.ResponseException;
import app.device2.DeviceService;
import app.net.error.HttpStatusException;
import app.net.error.TransportException;
import app.net.error.WrappedHttpException;
import app.network.NetworkUtils;
import app.ui.base.callback.ActivityBoundCallback;
import app.validation.ValidationLauncher;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.io.IOException;
import java.util.concurrent.Callable;

public class PinCallback extends ActivityBoundCallback {
    public final PinInputActivity pinActivity;
    public final String phoneNumber;

    public PinCallback(PinInputActivity pinActivity, Activity activity, String phoneNumber) {
        super(activity);
        this.pinActivity = pinActivity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onError2(Throwable error) {
        final String message = error.getMessage();
        Throwable cause = error;

        // Only one level of wrapping is removed, and only from a RuntimeException that has a
        // cause; e.g. an IOException inside a RuntimeException is classified as the IOException.
        if (cause instanceof RuntimeException && cause.getCause() != null) {
            cause = cause.getCause();
        }
        Log.e("ErrorHandlingUtils", "Error occurred: " + message, cause);

        String errorMessage = null;
        // Transport and HTTP failures get the offline text when no network is available and the
        // communication text otherwise.
        if ((cause instanceof TransportException) || (cause instanceof WrappedHttpException) || (cause instanceof HttpStatusException) || (cause instanceof IOException)) {
            if (!NetworkUtils.isNetworkAvailable()) {
                errorMessage = pinActivity.getText(R.string.error_offline_message).toString();
            } else {
               errorMessage = pinActivity.getText(R.string.error_communication_message).toString();
            }
        }
        // If no text was chosen yet, a ResponseException's own message is assigned inside the
        // condition and kept when non-empty; anything else, or an empty message, falls back to the
        // global error text.
        if (TextUtils.isEmpty(errorMessage) && (!(cause instanceof ResponseException) || TextUtils.isEmpty(errorMessage = ((ResponseException) cause).getMessage()))) {
            errorMessage = pinActivity.getString(R.string.error_global_message);
        }
        PinInputActivity.showOtpError(this.pinActivity, errorMessage);

    }

    @Override
    public void onResult(Object result) {
        DeviceService.VerificationResult verificationResult = (DeviceService.VerificationResult) result;
        if (verificationResult != null && org.apache.commons.lang3.StringUtils.isNotBlank(verificationResult.devicePassword)) {
            pinActivity.setResultDate(this.phoneNumber);
            pinActivity.pinView.setValid(true);
            if (verificationResult.exists) {
                // commit() writes the flag synchronously, before the sync is started.
                SharedPreferences.Editor editor = pinActivity.personalDataStorage.preferences.getPreferences().edit();
                editor.putBoolean("38dTkpajof", true);
                editor.commit();

                ListeningExecutorBase dispatch = pinActivity.dispatch;
                Callable callable = () -> pinActivity.syncCustomerData();
                ListeningExecutorService executor = dispatch.executor;
                HandlerFactory handlerFactory = dispatch.handlerFactory;
                ListenableFuture future = executor.submit(callable);
                // ChainedFuture passes the sync's outcome to CustomerSyncCallback, which finishes
                // this step on success and failure alike; this branch does not call
                // proceedToNextStep itself.
                new ChainedFuture<>(future, executor, handlerFactory).addListener(new CustomerSyncCallback(pinActivity, pinActivity));
            }
            else {
                ValidationLauncher.ValidationMode requestType = pinActivity.getRequestType();
                Intent launchIntent = pinActivity.getIntent();
                // Unless this is a stand-alone request launched as the flow's last step, both
                // flags go on the result intent so the whole flow unwinds; in that stand-alone
                // case MainActivity is brought forward with CLEAR_TOP and "strIdentify" instead.
                if (!ValidationLauncher.ValidationMode.STAND_ALONE.equals(requestType) || launchIntent == null || !launchIntent.getBooleanExtra(InputActivityBase.EXTRA_LAST_STEP, false)) {
                    pinActivity.ensureResultIntent();
                    pinActivity.resultIntent.putExtra(InputActivityBase.EXT_FINISH, true);
                    pinActivity.ensureResultIntent();
                    pinActivity.resultIntent.putExtra("kanaHHamnsdma", true);
                } else {
                    Intent intent = new Intent(pinActivity, MainActivity.class);
                    intent.putExtra("strIdentify", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                   pinActivity.startActivity(intent);
                }
               pinActivity.proceedToNextStep();
            }
        }
        else {
            // A null result shows the global message; a result without a password shows its own
            // message.
            String message = (verificationResult != null ? verificationResult.getMessage() : pinActivity.getString(R.string.error_global_message));
            PinInputActivity.showOtpError(pinActivity, message);
        }
    }
}
