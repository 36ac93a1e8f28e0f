package scanner.barcode.ui;

import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;

import scanner.barcode.camera.SelectionModeListener;

/**
 * Implements the {@link SelectionModeListener} to provide access to the activity.
 */
public class ActivityHolder implements SelectionModeListener {

  /**
   * Set once in the constructor; the held activity never changes.
   */
  public final ScannerActivity activity;

  public ActivityHolder(ScannerActivity activity) {
    this.activity = activity;
  }

}
