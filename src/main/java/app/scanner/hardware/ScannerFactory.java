package app.scanner.hardware;

import android.content.Context;
import android.util.Log;

/**
 * Hands out the scanner driver for a model name, or null when none can be made.
 */
public class ScannerFactory {

    /**
     * Create a scanner for the given model
     *
     * @param model ARBOR Gladius 5
     * @return Your handle to the device
     */
    public static ScanDevice create(final Context context, String model) {

        // Only this exact model string yields a device. A null model throws here, and any other
        // model gets null.
        if (model.equals("ARBOR GLADIUS")) {
            ScanHandler handler = GladiusScanner.handler;
            try {
                ScanDevice device=new GladiusScanner(context);
                return device;
            } catch (Throwable throwable) {
                // Any failure, errors included, is logged and ends in null.
                Log.e("ACME", "Error in ARBOR Gladius 5 initialization",throwable);
            }
        }
        return null;
    }
}
