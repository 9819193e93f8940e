package app.ui.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

    @Test
    public void photosAreTurnedUprightAndPortraitWhereAsked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A camera file 300x200 whose EXIF says it was taken turned a quarter: upright it is 200x300.
        String turned = jpeg(300, 200, ExifInterface.ORIENTATION_ROTATE_90);
        assertSize(200, 300, BitmapUtil.decode(turned, false, activity));
        assertSize(200, 300, BitmapUtil.decode(turned, true, activity));
        // An upright landscape picture stays so, unless a portrait is asked for.
        String landscape = jpeg(300, 200, ExifInterface.ORIENTATION_NORMAL);
        assertSize(300, 200, BitmapUtil.decode(landscape, false, activity));
        assertSize(200, 300, BitmapUtil.decode(landscape, true, activity));
        // A picture four times the screen is sampled down to the screen's size.
        int screen = Math.max(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        Bitmap large = BitmapUtil.decode(jpeg(screen * 4, screen * 2, ExifInterface.ORIENTATION_NORMAL), false, activity);
        assertSize(screen, screen / 2, large);
        // The kept form of a photo is its JPEG in Base64, which decodes back to the same size.
        byte[] kept = Base64.decode(BitmapUtil.saveToFile(large), Base64.NO_WRAP);
        assertSize(screen, screen / 2, BitmapFactory.decodeByteArray(kept, 0, kept.length));
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static String jpeg(int width, int height, int orientation) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file.getAbsolutePath();
    }
}
