package app.scan.photo;

import android.graphics.Bitmap;

import d.b.k.h_2;

import g.c.b.d.a.g_2;

/**
 * Sends the decoded bitmap to the gallery listener under its request code. On error only the
 * progress dialog is closed.
 */
public class ImageResultCallback implements g_2<Bitmap> {

    public final int requestCode;

    public final h_2 dialog;

    public final GalleryInput owner;

    public ImageResultCallback(GalleryInput input, int requestCode, h_2 dialog) {
        this.owner = input;
        this.requestCode = requestCode;
        this.dialog = dialog;
    }

    @Override
    public void a(Throwable t) {
        dialog.dismiss();
    }

    @Override
    public void b(Bitmap result) {
        // Any code other than 1034 is reported as 1035.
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
