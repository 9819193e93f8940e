/*
 * Shows a live camera preview in a surface view that fills the screen width, and runs the camera
 * through its preview lifecycle. The constructor picks the largest supported preview size that
 * fits and sets layout params so the view's height keeps that size's aspect ratio. Each surface
 * change calls startPreview, which sets display orientation, preview size and a focus mode, then
 * starts the preview and attaches the frame callback. The previewing flag and camera field are
 * shared state: startPreview sets previewing, and releaseCamera clears both. autoFocusing is a
 * public flag that AutoFocusListener clears; nothing in this class sets it.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

@SuppressLint("ViewConstructor")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

  public SurfaceHolder holder;
  public Camera camera;
  public Camera.PreviewCallback previewCallback;

  /**
   * True once startPreview has fully succeeded and until releaseCamera; it decides whether
   * stopPreview must be called first.
   */
  public boolean previewing = false;

  public Camera.Size previewSize = null;

  public boolean autoFocusing = false;

  public Camera.CameraInfo cameraInfo;

  public int displayOrientation;

  /**
   * Reads the camera's parameters at once, so the camera must already be open when the view is
   * built.
   */
  public CameraPreview(Activity activity, Camera camera, Camera.CameraInfo info, Camera.PreviewCallback previewCallback) {
    super(activity);

    this.camera = camera;
    this.previewCallback = previewCallback;

    // Install a SurfaceHolder.Callback so we get notified when the
    // underlying surface is created and destroyed.
    holder = getHolder();
    holder.addCallback(this);
    // Push buffers were required for camera preview on older Android versions; newer versions
    // ignore this setting.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    this.setWillNotCacheDrawing(true);
    this.setWillNotDraw(false);

    // Holds a Surface.ROTATION_ constant, not degrees; calculateDisplayOrientation converts it
    // later.
    displayOrientation = activity.getWindowManager().getDefaultDisplay().getOrientation();
    cameraInfo = info;

    Camera.Parameters parameters = this.camera.getParameters();

    DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();

    int screenWidth = dm.widthPixels;

    previewSize = getOptimalPreviewSizeByHeight(screenWidth, parameters);

    float pictureRatio = ((float) screenWidth / (float) previewSize.height);
    // Example: screenWidth 1080 and preview 1280x720 give ratio 1.5, so the view is 1080x1920.
    int previewHeight = (int) (previewSize.width * pictureRatio);

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, previewHeight);
    params.gravity = Gravity.CENTER;

    this.setLayoutParams(params);
  }

  /**
   * Turns the display rotation into the degrees for setDisplayOrientation; any value other than
   * the four ROTATION_ constants counts as 0. Example: back camera at 90 with ROTATION_90 gives
   * (90 - 90 + 360) % 360 = 0.
   */
  public static int calculateDisplayOrientation(Camera.CameraInfo info, int rotatedProcess) {
    int rotate = 0;
    switch (rotatedProcess) {
      case Surface.ROTATION_0:
        rotate = 0;
        break;
      case Surface.ROTATION_90:
        rotate = 90;
        break;
      case Surface.ROTATION_180:
        rotate = 180;
        break;
      case Surface.ROTATION_270:
        rotate = 270;
        break;
    }

    int output = 0;

    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      // The front camera's preview is mirrored, so the sum is taken away from 360. Example:
      // orientation 270 with ROTATION_0 gives (360 - 270) % 360 = 90.
      output = ((360 - ((info.orientation + rotate) % 360)) % 360);
    } else {
      output = ((info.orientation - rotate + 360) % 360);
    }
    return output;
  }

  /**
   * Returns the largest-area supported size whose width is at most w, or null if none fits; equal
   * areas keep the first one found because the test is strict.
   */
  public static Camera.Size getOptimalPreviewSizeByWidth(int w,  Camera.Parameters parameters) {
    Camera.Size rsSize = null;

    for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
      if (size.width <= w) {
        if (rsSize == null
            || (rsSize.width * rsSize.height < size.width * size.height)) {
          rsSize = size;
        }
      }
    }

    return rsSize;
  }

  /**
   * Same as the width variant, but filters on height.
   */
  public static Camera.Size getOptimalPreviewSizeByHeight(int h, Camera.Parameters parameters) {
    Camera.Size rsSize = null;

    for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
      if (size.height <= h) {
        if (rsSize == null
            || (rsSize.width * rsSize.height < size.width * size.height)) {
          rsSize = size;
        }
      }
    }

    return rsSize;
  }

  public void releaseCamera() {
    // previewing is cleared first and camera is cleared after release, so repeated calls release
    // the camera only once; it is released even if preview never started.
    if (previewing) {
      previewing = false;

      camera.cancelAutoFocus();
      camera.stopPreview();
    }
    if (camera != null) {
      camera.setPreviewCallback(null);
      camera.release();
      camera = null;
    }
  }

  /**
   * Returns the camera preview format, or -1 when no preview is running.
   */
  public int getPreviewFormat() {
    return previewing
        ? camera.getParameters().getPreviewFormat()
        : -1;
  }


  @Override
  public void surfaceCreated(SurfaceHolder holder) {
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

    try {
      // The surface width serves as the height limit, as in the constructor; it matters only if
      // previewSize is null. Failures, including a wrapped IOException, are logged here rather
      // than thrown, so previewing stays false.
      startPreview(w);
    } catch (RuntimeException e) {
      Log.e("CameraPreview", "Failed to setup camera", e);
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
  }

  public final void startPreview(int h) {
    // The preview is stopped first because the preview size should not change while a preview is
    // running.
    if (previewing) {
      camera.stopPreview();
    }

    camera.setDisplayOrientation(calculateDisplayOrientation(cameraInfo, displayOrientation));

    Camera.Parameters parameters = camera.getParameters();

    if (previewSize == null) {
      previewSize = getOptimalPreviewSizeByHeight(h, parameters);
    }

    parameters.setPreviewSize(previewSize.width, previewSize.height);

    parameters.set("orientation", "landscape");

    // Focus modes are tried in order: auto, then continuous video, then fixed. If none is
    // supported, the camera keeps its current mode.
    if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
      // Autofocus mode is supported
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    }
    else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
      // Autofocus mode is supported
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }
    else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
    }

    camera.setParameters(parameters);

    try {
      camera.setPreviewDisplay(holder);

      camera.startPreview();

      // previewing is set only after display, start and callback have all succeeded.
      camera.setPreviewCallback(previewCallback);

      previewing = true;
    } catch (RuntimeException | IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Only stores the listener; the camera gets it at the next startPreview.
   */
  public void setCallback(Camera.PreviewCallback listener){
    previewCallback = listener;
  }
}
