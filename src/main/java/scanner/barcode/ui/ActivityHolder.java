package scanner.barcode.ui;

import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;

import scanner.barcode.camera.ScannerCallback;

/**
 * Implements the {@link ScannerCallback} to provide access to the activity.
 */
public class ActivityHolder implements ScannerCallback {

  /**
   * Set once in the constructor; the held activity never changes.
   */
  public final ScannerActivity activity;

  public ActivityHolder(ScannerActivity activity) {
    this.activity = activity;
  }

}
