/*
 * Builds one IntentFilter that matches four broadcast actions: a scanned barcode, a canceled scan,
 * a redirected scan and a change of the autoscan preference. The action and extra names are public
 * constants, so the code that sends these intents and the code that receives them use the same
 * strings. Two extra keys are declared beside them, one for scan data and one for the device type.
 */
package app.password.setup;

import android.annotation.SuppressLint;
import android.content.IntentFilter;

import app.license.AppUtils;

/**
 * IntentFilter for broadcasted keyboard intents.
 */
@SuppressLint("ParcelCreator")
public class BarcodeIntentFilter extends IntentFilter {
    public static final String ACTION_BARCODE_SCANNED =
            AppUtils.formatName(BarcodeIntentFilter.class, "BARCODE_SCANNED");
    public static final String ACTION_SCAN_CANCELED =
            AppUtils.formatName(BarcodeIntentFilter.class, "BARCODE_SCAN_CANCELED");
    public static final String ACTION_SCAN_REDIRECTED =
            AppUtils.formatName(BarcodeIntentFilter.class, "BARCODE_SCAN_REDIRECTED");
    public static final String ACTION_CHANGE_AUTOSCAN_PREFERENCE =
            AppUtils.formatName(BarcodeIntentFilter.class, "BARCODE_CHANGE_AUTOSCAN_PREFERENCE");

    public static final String EXTRA_SCAN_DATA = AppUtils.formatName(BarcodeIntentFilter.class, "scanData");
    public static final String EXTRA_DEVICE_TYPE =
            AppUtils.formatName(BarcodeIntentFilter.class, "deviceType");

    /**
     * Creates a {@link IntentFilter} for broadcasted keyboard intents.
     */
    public BarcodeIntentFilter() {
        // The first action goes to the superclass constructor and the other three are added after
        // it; the order has no effect on which intents match.
        super(ACTION_BARCODE_SCANNED);
        addAction(ACTION_SCAN_CANCELED);
        addAction(ACTION_SCAN_REDIRECTED);
        addAction(ACTION_CHANGE_AUTOSCAN_PREFERENCE);
    }

    /**
     * Builds the same four-action filter as the no-argument constructor.
     */
    public BarcodeIntentFilter(ScanDialogClickListener listener) {
        this();
    }
}
