/*
 * Handles each decode attempt on a QR preview frame, sharing scan state with QrScanActivity and
 * QrPreviewCallback. Failures count frames and occasionally trigger autofocus; a decoded text is
 * accepted only if it is JSON holding "mua_uuid" and "token" UUIDs, and then starts the
 * phone-number lookup whose result goes to IdentifyCallback. Setting previewRunning back to false
 * lets the next frame be decoded, while a non-null lastScannedValue keeps QrPreviewCallback from
 * starting new decodes.
 */
package app.input.ui;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;

import ch.dravitor.mobile.android.R;
import ch.dravitor.mobile.android.ui.input.QrScanActivity;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;
import app.ui.base.callback.ActivityBoundCallback;
import app.ui.util.DialogUtils;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.HashMap;
import java.util.UUID;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class QrDecodeCallback extends ActivityBoundCallback {
    public final QrScanActivity scanActivity;

    public QrDecodeCallback(QrScanActivity scanActivity, Activity activity) {
        super(activity);
        this.scanActivity = scanActivity;
    }

    @Override
    public void onError2(Throwable error) {

        // Decoding failed: trigger the autofocus after more than 10 failed frames.
        Camera camera = scanActivity.camera;
        if(null != camera) {
            // Autofocus fires on the first failure after more than 10 counted ones: from a count
            // of 0, eleven failures raise it to 11 and the twelfth triggers autofocus and resets
            // it. cameraStarted stays set until the focus callback clears it, so no second
            // autofocus starts meanwhile.
            if (10 < scanActivity.frameCount && !scanActivity.cameraStarted) {
                scanActivity.cameraStarted = true;
                scanActivity.frameCount = 0;

                String focusMode = camera.getParameters().getFocusMode();

                if ("auto".equals(focusMode) || "macro".equals(focusMode)) {
                    // autoFocus errors are logged and swallowed, so decoding continues.
                    try {
                        scanActivity.camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                scanActivity.cameraStarted = false;
                            }
                        });
                    } catch (RuntimeException re) {
                        Log.e("QrScanActivity", "Error while auto focusing.", re);
                    }
                }
            } else {
                scanActivity.frameCount++;
            }
            // allow the next preview frame to be decoded
            scanActivity.previewRunning = false;
        }
    }

    @Override
    public void onResult(Object o) {
        String rawScannedValue = (String) o;
        // Storing the value at once makes QrPreviewCallback skip frames while this result is
        // handled.
        scanActivity.lastScannedValue = rawScannedValue;

        QrScanActivity.IdPair idPair;
        // Non-JSON text, a non-object, a missing key or a malformed UUID all throw inside this try
        // and end as a null pair.
        try {
            HashMap map = (JSONObject) JSONValue.parse(rawScannedValue);
            if (map != null) {
                UUID muaUuid = UUID.fromString((String) map.get("mua_uuid"));
                UUID token = UUID.fromString((String) map.get("token"));
                if (muaUuid != null && token != null) {
                    idPair = new QrScanActivity.IdPair(muaUuid, token);
                } else {
                    idPair = null;
                }
            } else {
                idPair = null;
            }
        } catch (Throwable t) {
            Log.e("QrScanActivity", "Cannot extract the QR data: ", t);
            idPair = null;
        }

        if (idPair != null) {
            // lastScannedValue stays set on success, so no further frames are decoded while the
            // lookup runs.
            scanActivity.setResultDate(scanActivity.lastScannedValue);

            final androidx.appcompat.app.AlertDialog progressDialog = DialogUtils.showProgressDialog(this.scanActivity, this.scanActivity.getString(R.string.transmitting));
            progressDialog.setCancelable(false);

            ListeningExecutorBase dispatch = this.scanActivity.dispatch;
            PhoneNumberTask task = new PhoneNumberTask(this.scanActivity, idPair);
            ListeningExecutorService executor = dispatch.executor;
            HandlerFactory handlerFactory = dispatch.handlerFactory;
            ListenableFuture future = executor.submit(task);
            new ChainedFuture<>(future, executor, handlerFactory).addListener(new IdentifyCallback(this.scanActivity, this.scanActivity, progressDialog));
        } else {
            int attempts = ++scanActivity.scanAttempts;
            // Clearing the value resumes scanning; after more than 20 failed payloads the counter
            // resets and a non-null value is stored, which stops QrPreviewCallback from starting
            // decodes.
            scanActivity.lastScannedValue = null;
            if (20 < attempts) {
                scanActivity.scanAttempts = 0;
                scanActivity.lastScannedValue = "";
            }
        }
        scanActivity.previewRunning = false;
    }
}
