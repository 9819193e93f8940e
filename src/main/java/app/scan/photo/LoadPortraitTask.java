/*
 * Decodes a captured camera photo, passing true for portrait exactly when the shared config's
 * photoType is PORTRAIT; the owner's portrait field is not read.
 */
package app.scan.photo;

import android.graphics.Bitmap;

import app.torrabex.OrientationHelper.Orientation;
import app.ui.util.BitmapUtil;

import java.util.concurrent.Callable;

public class LoadPortraitTask implements Callable<Bitmap> {

    public final String path;

    public final CameraInput owner;

    public LoadPortraitTask(CameraInput owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public Bitmap call() throws Exception {
        return BitmapUtil.decode(path,
                Orientation.PORTRAIT.equals(owner.config.photoType), owner.activity);
    }
}
