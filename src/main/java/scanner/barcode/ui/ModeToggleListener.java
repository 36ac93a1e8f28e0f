/*
 * Switches between the back and front cameras on a click. It records the new facing in the
 * activity settings, sets it on the camera source and restarts the camera. Any facing other than
 * back leads to back. Nothing happens when no camera source exists.
 */
package scanner.barcode.ui;

import android.hardware.Camera;
import android.view.View;

import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;

import scanner.barcode.camera.CameraSource;

public class ModeToggleListener implements View.OnClickListener {

  public final ScannerActivity activity;

  public ModeToggleListener(ScannerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if (activity.cameraSource != null) {
      CameraSource cameraSource = this.activity.cameraSource;
      int facing = cameraSource.facing;

      // Stores the facing in effect after the switch below.
      this.activity.settings.cameraFacing = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;

      // switch between the two cameras
      if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        cameraSource.setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
      } else {
        // Any other facing switches to the back camera.
        cameraSource.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
      }

      // Stopping the preview before startCamera restarts the camera with the facing just set.
      this.activity.views.preview.stop();
      this.activity.startCamera();
    }
  }
}
