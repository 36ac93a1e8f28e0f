package scanner.barcode.ui;

import com.google.android.gms.tasks.OnFailureListener;
import com.milerio.android.mlkitscanner.mlkit.common.GraphicOverlay;

import scanner.barcode.ui.detect.BarcodeProcessor;

public class DetectionFailureListener implements OnFailureListener {
    public final FrameProcessor processor;
    public final GraphicOverlay overlay;

    public DetectionFailureListener(FrameProcessor processor, GraphicOverlay overlay) {
        this.processor = processor;
        this.overlay = overlay;
    }

    /**
     * Failures are logged through the barcode processor's logger; then the next pending frame is
     * started, as after a success.
     */
    @Override
    public void onFailure(Exception e) {
        BarcodeProcessor.logger.logError("Barcode detection failed", e);
        this.processor.processPending(this.overlay);
    }
}
