package app.ui.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo bitmaps: loading a captured or picked image file at screen size and upright, scaling, and
 * encoding a bitmap as Base64 JPEG.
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
        decodeStream(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decodeStream(path, options);
        if (bitmap == null) {
            return null;
        }

        int orientation;
        try (InputStream in = new FileInputStream(path)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }
        int degrees;
        switch (orientation) {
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

    private static Bitmap decodeStream(String path, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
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
     * The bitmap as JPEG bytes in Base64 without line breaks: the form in which the photo screens
     * keep a taken photo, page through it (PhotoPagerAdapter decodes it) and upload it
     * (verifyPhoto), and in which the backend hands the verified photo back to the card
     * (TorraBexLayout decodes it). Null when it cannot be encoded.
     */
    public static String saveToFile(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            return null;
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
