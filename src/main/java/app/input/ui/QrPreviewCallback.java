/*
 * Feeds camera preview frames to QrDecodeTask one at a time. A frame is taken only while
 * previewRunning is false; the flag is set before anything else and QrDecodeCallback clears it
 * after a decode finishes, so frames arriving meanwhile are dropped.
 */
package app.input.ui;

import android.hardware.Camera;

import ch.dravitor.mobile.android.ui.input.QrScanActivity;

import app.async.HandlerFactory;
import app.async.future.ChainedFuture;
import app.async.future.ListeningExecutorBase;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

public class QrPreviewCallback implements Camera.PreviewCallback  {
    public final QrScanActivity activity;

    public QrPreviewCallback(QrScanActivity activity){
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        if(!this.activity.previewRunning) {
            Camera.Size size = camera.getParameters().getPreviewSize();

            final QrScanActivity activity = this.activity;
            final int height = size.height;
            final int width = size.width;

            activity.previewRunning = true;

            // The flag stays set when a scanned value is pending, so later frames are dropped at
            // the first check as well.
            if (null != activity.lastScannedValue) {
                return;
            }

            ListeningExecutorBase dispatch = activity.dispatch;
            QrDecodeTask decodeTask = new QrDecodeTask(activity, data, width, height);
            ListeningExecutorService executor = dispatch.executor;
            HandlerFactory handlerFactory = dispatch.handlerFactory;
            ListenableFuture future = executor.submit(decodeTask);
            new ChainedFuture<>(future, executor, handlerFactory).addListener(new QrDecodeCallback(activity, activity));
        }
    }

}
