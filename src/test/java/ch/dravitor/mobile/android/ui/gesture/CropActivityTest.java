/*
 * Checks that the crop screen writes the framed part of a picked picture at the picture's own
 * resolution. A 400x800 image, red in its top quarter, is saved as JPEG and passed in with a
 * target path and a landscape config. The test then drags the image, confirms and decodes the
 * written file. NATIVE graphics mode makes drawing, compressing and decoding produce real pixels.
 */
package ch.dravitor.mobile.android.ui.gesture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.photo.PhotoConfig;
import app.torrabex.OrientationHelper;
import ch.dravitor.mobile.android.AppTestBase;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest extends AppTestBase {

    @Test
    public void theCropIsTheFramedPartOfThePictureAtThePicturesResolution() throws Exception {
        // A picked picture 400x800, red in its top quarter, blue below.
        File picture = File.createTempFile("picked", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red covers rows 0 to 200 of 800, the top quarter.
        new Canvas(bitmap).drawRect(0, 0, 400, 200, red);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        File target = File.createTempFile("cropped", ".jpg");
        PhotoConfig config = new PhotoConfig();
        config.photoType = OrientationHelper.Orientation.LANDSCAPE;
        // The picture is passed as a Uri holding only its absolute path. The target path and
        // config go as extras.
        CropActivity crop = start(new Intent(app(), CropActivity.class)
                .setData(new Uri.Builder().appendEncodedPath(picture.getAbsolutePath()).build())
                .putExtra("file_path", target.getAbsolutePath()).putExtra("config_extra", config));
        // The button becomes enabled once the picture is loaded and the crop can be confirmed.
        waitFor(() -> crop.button.isEnabled());
        // Dragged far down, the picture stops with its top edge at the frame's.
        long t = SystemClock.uptimeMillis();
        // The drag moves from y 100 to y 5000, far past the picture's height, so the view has to
        // clamp it. The top of the picture ends level with the top of the frame.
        crop.cropView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        crop.cropView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 5000, 0));
        crop.cropView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 5000, 0));
        crop.button.performClick();
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap out;
        try (InputStream in = new FileInputStream(target)) {
            out = BitmapFactory.decodeStream(in);
        }
        // This ratio converts view pixels to picture pixels. For example, with the image shown 200
        // wide the ratio is 2, so a 150x100 frame must give a 300x200 file, to within one pixel.
        float shown = 400f / crop.cropView.displayedImage.getWidth();
        assertEquals(crop.cropView.cropRect.width() * shown, out.getWidth(), 1);
        assertEquals(crop.cropView.cropRect.height() * shown, out.getHeight(), 1);
        // Corner pixels are taken one pixel inside the edges, away from JPEG blending at the
        // border. Red in both corners shows that the crop starts at the top and ends within the
        // red quarter.
        assertNear(Color.RED, out.getPixel(1, 1));
        assertNear(Color.RED, out.getPixel(out.getWidth() - 2, out.getHeight() - 2));
    }

    /** Equal colours, give or take the JPEG's rounding. */
    public static void assertNear(int colour, int pixel) {
        assertEquals(Color.red(colour), Color.red(pixel), 8);
        assertEquals(Color.green(colour), Color.green(pixel), 8);
        assertEquals(Color.blue(colour), Color.blue(pixel), 8);
    }
}
