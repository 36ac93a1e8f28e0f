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
    public final int rotation;
    public final ImageButton button1;
    public final ImageButton button2;

    public RotateButtonsTask(OCRScannerActivity act, ImageButton btn1, int rot,
                      ImageButton btn2, ImageButton btn3) {
        this.button = btn1;
        this.rotation = rot;
        this.button1 = btn2;
        this.button2 = btn3;
    }

    /**
     * All three buttons get the same rotation. It touches views, so it must run on the main
     * thread.
     */
    @Override
    public void run() {
        button.setRotation(rotation);
        button1.setRotation(rotation);
        button2.setRotation(rotation);
    }
}
