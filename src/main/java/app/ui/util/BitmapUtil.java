package app.ui.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.error.BaseApplication;

/**
 * Photo bitmaps: loading a captured or picked image file at screen size and upright, scaling, and
 * saving a bitmap to a JPEG file of the app.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Loads the image at path, sampled down to about the activity's screen size and turned upright
     * from its EXIF orientation. With portrait, a landscape image is turned a quarter clockwise so
     * it is taller than wide. Null when the file is no image.
     */
    public static Bitmap decode(String path, boolean portrait, Activity activity) throws IOException {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        int degrees;
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        boolean landscape = degrees % 180 == 0 ? bitmap.getWidth() > bitmap.getHeight()
                : bitmap.getHeight() > bitmap.getWidth();
        if (portrait && landscape) {
            degrees += 90;
        }
        return rotate(bitmap, degrees % 360);
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** The bitmap at width x height pixels (filtered). */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bitmap as a JPEG into the app's "photos" folder under a new name and returns the
     * file's absolute path, or null when it cannot be written.
     */
    public static String saveToFile(Bitmap bitmap) {
        File dir = new File(BaseApplication.instance.getFilesDir(), "photos");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "photo_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
