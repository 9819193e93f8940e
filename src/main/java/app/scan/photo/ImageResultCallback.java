/*
 * Delivers a decoded gallery bitmap to the owner's listener and dismisses the progress dialog on
 * both outcomes; a failure notifies no listener.
 */
package app.scan.photo;

import android.graphics.Bitmap;

import androidx.appcompat.app.AlertDialog;

import com.google.common.util.concurrent.FutureCallback;

public class ImageResultCallback implements FutureCallback<Bitmap> {

    public final int requestCode;

    public final AlertDialog dialog;

    public final GalleryInput owner;

    public ImageResultCallback(GalleryInput input, int requestCode, AlertDialog dialog) {
        this.owner = input;
        this.requestCode = requestCode;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Throwable t) {
        dialog.dismiss();
    }

    @Override
    public void onSuccess(Bitmap result) {
        // 1034 is passed on unchanged and any other code becomes 1035, so PhotoInput only sees the
        // two gallery codes here.
        if (requestCode == 1034) {
            AbstractPhotoInput.ImageListener listener = owner.listener;
            if (listener != null) {
                listener.onImageReady(1034, result);
            }
        } else {
            AbstractPhotoInput.ImageListener listener = owner.listener;
            if (listener != null) {
                listener.onImageReady(1035, result);
            }
        }
        dialog.dismiss();
    }
}
