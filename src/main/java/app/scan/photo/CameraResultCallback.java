/*
 * Delivers a decoded camera bitmap to the owner's listener and dismisses the progress dialog on
 * both outcomes; a failure notifies no listener.
 */
package app.scan.photo;

import android.graphics.Bitmap;

import androidx.appcompat.app.AlertDialog;

import com.google.common.util.concurrent.FutureCallback;

public class CameraResultCallback implements FutureCallback<Bitmap> {

    public final int requestCode;

    public final AlertDialog dialog;

    public final CameraInput owner;

    public CameraResultCallback(CameraInput owner, int requestCode, AlertDialog dialog) {
        this.owner = owner;
        this.requestCode = requestCode;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Throwable t) {
        dialog.dismiss();
    }

    @Override
    public void onSuccess(Bitmap result) {
        // 1036 is passed on unchanged and any other code is reported as 1037, so PhotoInput only
        // ever sees the two camera codes here.
        if (requestCode == 1036) {
            AbstractPhotoInput.ImageListener listener = owner.listener;
            if (listener != null) {
                listener.onImageReady(1036, result);
            }
        } else {
            AbstractPhotoInput.ImageListener listener = owner.listener;
            if (listener != null) {
                listener.onImageReady(1037, result);
            }
        }
        dialog.dismiss();
    }
}
