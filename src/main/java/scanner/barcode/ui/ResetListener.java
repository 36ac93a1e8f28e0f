package scanner.barcode.ui;

import android.view.View;

import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;

/**
 * Toggles the camera flash, stores its mode and updates the controls.
 */
public class ResetListener implements View.OnClickListener {

  public final ScannerActivity activity;

  public ResetListener(ScannerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // Requires a camera source; unlike the mode toggle, there is no null check.
    this.activity.cameraSource.toggleFlash();
    // Read after toggling so the settings hold the new flash mode.
    this.activity.settings.flashMode = this.activity.cameraSource.flashMode;
    this.activity.updateControls();
  }
}
