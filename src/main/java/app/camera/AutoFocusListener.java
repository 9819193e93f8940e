/*
 * Clears the preview's autoFocusing flag when the camera reports that an autofocus pass has ended,
 * whether it succeeded or not.
 */
package app.camera;

import android.hardware.Camera;

public class AutoFocusListener implements Camera.AutoFocusCallback {

  public final CameraPreview owner;

  public AutoFocusListener(CameraPreview owner) {
    this.owner = owner;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    owner.autoFocusing = false;
  }
}
