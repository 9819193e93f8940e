/*
 * Crops the shown image when the crop button is clicked. The crop runs on the activity's executor.
 * It maps the on-screen crop rectangle back to bitmap pixels, cuts that region through the view
 * matrix and writes it as JPEG to filePath. A chained listener then does one of two things: if
 * model is set, it stores the path there and moves to the next step; otherwise it returns the path
 * to the caller as the result and finishes.
 */
package app.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import ch.dravitor.mobile.android.ui.gesture.CropActivity;
import ch.dravitor.mobile.android.ui.gesture.view.CropView;

import app.async.future.ChainedFuture;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class CropButtonListener implements View.OnClickListener {

  public final CropActivity activity;

  public CropButtonListener(CropActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    Callable cropTask = new Callable() {
      @Override
      public Object call() throws Exception {
        CropView cropView = activity.cropView;
        // translation and scale of the image matrix
        float[] values = new float[9];
        cropView.matrix.getValues(values);
        float translateX = values[2];
        float translateY = values[5];
        // Matrix values index 2 and 5 are the X and Y translation and index 0 is the X scale; the
        // X scale is used for both axes.
        float scale = values[0];
        // maps the crop rectangle from the shown image to the original bitmap
        float ratio = (float) cropView.bitmap.getWidth() / cropView.displayedImage.getWidth();
        // Example: translateX -200, crop left 100, ratio 2 and scale 1.5 give |(-200) - 100| * 2 /
        // 1.5 = 400 pixels.
        int x = (int) (Math.abs(translateX - cropView.cropRect.left) * ratio / scale);
        int y = (int) (Math.abs(translateY - cropView.cropRect.top) * ratio / scale);
        int width = (int) (cropView.cropRect.width() * ratio / scale);
        int height = (int) (cropView.cropRect.height() * ratio / scale);
        // The view matrix is also applied to the cut region. A rectangle that reaches past the
        // bitmap throws here, and that failure is only logged in onFailure.
        Bitmap bitmap = Bitmap.createBitmap(cropView.bitmap, x, y, width, height, cropView.matrix, true);
        File file;
        if (bitmap != null) {
          file = new File(activity.filePath);
          FileOutputStream stream = new FileOutputStream(file);
          try {
            // Quality 60. If compression fails, the result is null, and onSuccess then does
            // nothing.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream)) {
              stream.flush();
            } else {
              file = null;
            }
          } finally {
            stream.close();
          }
        } else {
          file = null;
        }
        return file;
      }
    };
    ListeningExecutorService executor = activity.dispatch.executor;
    ListenableFuture future = executor.submit(cropTask);
    new ChainedFuture<>(future, executor, activity.dispatch.handlerFactory).addListener(new FutureCallback() {
      @Override
      public void onSuccess(Object result) {
        File file = (File) result;
        // A null file leaves the screen unchanged, with no message.
        if (file != null) {
          // A non-null model picks the in-flow path; its value is replaced by the cropped file's
          // path.
          if (activity.model != null) {
            activity.model = file.getAbsolutePath();

            CropActivity.putBooleanExtra(activity, "fnshExt", true);

            activity.proceedToNextStep();
          }
          else {
            Intent intent = new Intent();
            intent.setData(new Uri.Builder().appendEncodedPath(activity.filePath).build());

            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
          }
        }
      }

      @Override
      public void onFailure(Throwable t) {
        // On failure the error is only logged and the activity stays open.
        Log.e("CropActivity", "Failed cropping image", t);
      }
    });
  }
}
