/*
 * Reacts to each edit of the PIN field: it mirrors the text into the PinView, hides any shown
 * error, and once the text reaches pinLength runs the optional validity check and starts device
 * pairing. Pairing submits a PairDeviceTask to the device service's executor and hands the result
 * to a VerifyCallback wrapping a PinCallback for the activity. Edits made while the view is
 * clearing are ignored.
 */
package app.ui.input.fields;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.input.PinInputActivity;
import ch.dravitor.mobile.android.ui.input.view.PinView;

import app.device2.DeviceService;
import app.device2.PairDeviceTask;
import app.device2.VerifyCallback;
import app.input.ui.PinCallback;

import com.google.common.util.concurrent.ListeningExecutorService;

public class PinTextWatcher implements TextWatcher {

    public final PinView pinView;

    public PinTextWatcher(PinView pinView){
        this.pinView = pinView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // noop
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // noop
    }

    /**
     * Tracks every change to the PIN text.
     * Once the PIN has its full length, the supplied validity check is used to determine the
     * validity state of the text and the device pairing request is started.
     */
    @Override
    public void afterTextChanged(final Editable s) {
        final String pin = s.toString();
        if (!pinView.clearing) {
            PinView.applyPin(pinView, pin);
            pinView.clearPending = false;
            if (pinView.errorView != null) {
                if (pinView.errorView.getVisibility() == View.VISIBLE) {
                    pinView.errorView.setVisibility(View.GONE);
                    pinView.errorView.setText("");

                    pinView.setColorOfVisibleText(R.color.black);
                }
            }

            // Only the exact length triggers this; shorter or longer text does nothing further.
            if (s.length() == pinView.pinLength) {
                if (pinView.validityCheck != null) {
                    // Pairing below starts whatever this check returns.
                    pinView.setValid(pinView.validityCheck.validate(s.toString()));
                }
                if (pinView.onPinEnteredListener != null) {
                    // The enter listener has to be a PinInputActivity, since its views and pairing
                    // service are used directly; any other listener type makes this cast throw
                    // ClassCastException.
                    PinInputActivity activity = (PinInputActivity) pinView.onPinEnteredListener;
                    activity.vProgressBarForOTP.setVisibility(View.GONE);
                    activity.vProgressBar.setVisibility(View.VISIBLE);
                    // Disabling the input keeps the user from editing the PIN while this pairing
                    // runs.
                    activity.pinView.setEnabled(false);
                    activity.tvRequestCode.setVisibility(View.GONE);
                    DeviceService devicePairService = activity.devicePairService;
                    PinCallback pinCallback = new PinCallback(activity, activity, pin);
                    app.async.future.ListeningExecutorBase taskRunner = devicePairService.executor;
                    PairDeviceTask pairTask = new PairDeviceTask(devicePairService, pin);
                    ListeningExecutorService executor = taskRunner.executor;
                    app.async.HandlerFactory callbackExecutor = taskRunner.handlerFactory;
                    // the pairing task runs on the executor, its result goes to the callback
                    com.google.common.util.concurrent.ListenableFuture future = executor.submit(pairTask);
                    // ChainedFuture gets the same executor and the service's handler factory along
                    // with the submitted future.
                    new app.async.future.ChainedFuture<>(future, executor, callbackExecutor).addListener(new VerifyCallback(devicePairService, pinCallback));
                }
            }
        }

    }
}
