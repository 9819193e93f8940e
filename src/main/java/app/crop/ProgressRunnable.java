package app.crop;

import android.view.View;

import ch.dravitor.mobile.android.ui.gesture.CropActivity;

/**
 * Shows or hides the crop activity's progress container when posted through runOnUiThread; hidden
 * uses GONE, so the container takes no layout space.
 */
public class ProgressRunnable implements Runnable {

  public final CropActivity activity;
  public final boolean visible;

  public ProgressRunnable(CropActivity activity, boolean visible) {
    this.activity = activity;
    this.visible = visible;
  }

  @Override
  public void run() {
    activity.progressContainer.setVisibility(visible
        ? View.VISIBLE
        : View.GONE);
  }
}
