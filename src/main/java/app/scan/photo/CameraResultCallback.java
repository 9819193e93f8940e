package app.scan.photo;

import android.graphics.Bitmap;

import d.b.k.h_2;

import g.c.b.d.a.g_2;

/**
 * Sends the decoded bitmap to the camera listener under its request code. On error only the
 * progress dialog is closed.
 */
public class CameraResultCallback implements g_2<Bitmap> {

    public final int requestCode;

    public final h_2 dialog;

    public final CameraInput owner;

    public CameraResultCallback(CameraInput owner, int requestCode, h_2 dialog) {
        this.owner = owner;
        this.requestCode = requestCode;
        this.dialog = dialog;
    }

    @Override
    public void a(Throwable t) {
        dialog.dismiss();
    }

    @Override
    public void b(Bitmap result) {
        // Any code other than 1036 is reported as 1037.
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
