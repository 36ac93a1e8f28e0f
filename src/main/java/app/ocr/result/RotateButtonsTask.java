/*
 * Runnable that applies one rotation angle to three buttons; the activity argument is not stored.
 */
package app.ocr.result;

import android.widget.ImageButton;

import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;

/**
 * Task which handles visual rotation of UI elements
 * on camera orientation change.
 */
public class RotateButtonsTask
    implements Runnable {

    public final ImageButton button;
    /**
     * Degrees, passed as is to View.setRotation.
     */
    public final int rotation;
    public final ImageButton button1;
    public final ImageButton button2;

    public RotateButtonsTask(OCRScannerActivity activity, ImageButton button, int rotation,
                      ImageButton button1, ImageButton button2) {
        this.button = button;
        this.rotation = rotation;
        this.button1 = button1;
        this.button2 = button2;
    }

    @Override
    public void run() {
        // All three buttons get the same angle, so they stay aligned.
        button.setRotation(rotation);
        button1.setRotation(rotation);
        button2.setRotation(rotation);
    }
}
