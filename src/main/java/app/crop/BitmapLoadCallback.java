/*
 * Takes the result of the background bitmap load for the crop screen. On success it stores the
 * bitmap on the activity, gives it to the crop view and enables the crop button, which only then
 * gets its listener. In both outcomes it hides the progress overlay through runOnUiThread.
 */
package app.crop;

import android.graphics.Bitmap;
import android.util.Log;

import ch.dravitor.mobile.android.ui.gesture.CropActivity;

import com.google.common.util.concurrent.FutureCallback;

public class BitmapLoadCallback implements FutureCallback {
  public final CropActivity activity;

  public BitmapLoadCallback(CropActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(Object result) {
    // The callback is raw-typed, so the result is cast and must be a Bitmap.
    Bitmap bitmap = (Bitmap) result;

    activity.bitmap = bitmap;
    activity.cropView.setBitmap(bitmap);
    activity.button.setOnClickListener(new CropButtonListener(activity));
    activity.button.setEnabled(true);
    activity.runOnUiThread(new ProgressRunnable(activity, false));
  }

  @Override
  public void onFailure(Throwable t) {
    // No bitmap was loaded, so the crop button stays disabled; only the progress overlay is hidden.
    Log.e("BitmapLoadCallback", "Failed to load bitmap", t);
    activity.runOnUiThread(new ProgressRunnable(activity, false));
  }
}
