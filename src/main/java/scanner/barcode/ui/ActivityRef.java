/*
 * Holds a scanner activity reference, fixed once when the object is built.
 */
package scanner.barcode.ui;

import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;

public class ActivityRef {
    public final ScannerActivity activity;
    public ActivityRef(ScannerActivity activity) {
        this.activity = activity;
    }
}
