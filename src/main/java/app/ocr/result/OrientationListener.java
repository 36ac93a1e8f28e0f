package app.ocr.result;

import android.content.Context;
import android.view.OrientationEventListener;

import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;

/**
 * Implementation of OrientationEventListener which rotates the UI elements
 * of the scanner when the device's orientation changes.
 */
public class OrientationListener
        extends OrientationEventListener {

    public final OCRScannerActivity activity;

    public OrientationListener(OCRScannerActivity activity, Context context, int rate) {
        super(context, rate);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // handle the Orientation changes of views when device is rotated..
        int newOrientation = -1;
        // Readings within 15 degrees of the four main angles map to 0, 270, 180 or 90; 360 counts
        // as 0. Anything else, including -1 for a flat device, passes -1 on.
        if ((orientation >= 0 && orientation <= 15) || (orientation >= 345 && orientation <= 360)) {
            newOrientation = 0;
        } else if (orientation >= 75 && orientation <= 105) {
            newOrientation = 270;
        } else if (orientation >= 165 && orientation <= 195) {
            newOrientation = 180;
        } else if (orientation >= 255 && orientation <= 285) {
            newOrientation = 90;
        }
        activity.rotateButtons(newOrientation);
    }
}
