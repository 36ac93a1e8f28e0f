package scanner.barcode.ui;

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
    // Does nothing until a camera source exists.
    if (activity.cameraSource != null) {
      CameraSource cameraSource = this.activity.cameraSource;
      int mode = cameraSource.facing;

      // Stores the facing in effect after the switch below.
      this.activity.settings.cameraFacing = mode == 0 ? 1 : 0;

      // switch between the two cameras
      if (mode == 0) {
        cameraSource.setFacing(1);
      } else {
        // Any facing other than 0 switches to 0.
        cameraSource.setFacing(0);
      }

      // Stop the preview first, then restart the camera so it opens with the new facing.
      this.activity.views.preview.stop();
      this.activity.startCamera();
    }
  }
}
