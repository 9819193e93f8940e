/*
 * Supplies the crop screen's bitmap as a background task. It reuses the activity's bitmap if one
 * is already set; otherwise it shows the progress overlay and decodes the file at photoUri.
 */
package app.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.dravitor.mobile.android.ui.gesture.CropActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

public class BitmapLoader implements Callable {
  public final CropActivity activity;

  public BitmapLoader(CropActivity activity) {
    this.activity = activity;
  }

  @Override
  public Object call() throws Exception {
    Bitmap bitmap = activity.bitmap;
    if (bitmap == null) {
      // show progress
      activity.runOnUiThread(new ProgressRunnable(activity, true));

      String filePath = activity.photoUri;

      File imgFile  = new  File(filePath);
      // A missing file throws here, which fails the task.
      FileInputStream fis = new FileInputStream(imgFile);
      Bitmap myBitmap;
      try {
        // decodeStream returns null for an undecodable file, and that null becomes the result; the
        // finally block closes the stream even if decoding throws.
        myBitmap = BitmapFactory.decodeStream(fis);
      } finally {
        fis.close();
      }

      bitmap = myBitmap;
    }

    return bitmap;
  }
}
