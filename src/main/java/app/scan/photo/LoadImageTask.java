/*
 * Decodes a picked or cropped gallery image and clears the owner's crop flag, so the next result
 * starts with a media store lookup.
 */
package app.scan.photo;

import android.graphics.Bitmap;

import app.ui.util.BitmapUtil;

import java.util.concurrent.Callable;

public class LoadImageTask implements Callable<Bitmap> {

    public final String path;

    public final int requestCode;

    public final GalleryInput owner;

    public LoadImageTask(GalleryInput input, String path, int requestCode) {
        this.owner = input;
        this.path = path;
        this.requestCode = requestCode;
    }

    @Override
    public Bitmap call() throws Exception {
        owner.cropLaunched = false;
        // Only the first gallery slot, 1034, uses the portrait flag; every other code decodes with
        // false.
        return BitmapUtil.decode(path,
                1034 != requestCode ? false : owner.portrait, owner.activity);
    }
}
