package scanner.barcode.ui;

import scanner.barcode.ui.detect.BarcodeProcessor;

public class DetectionFailureListener implements c.b.a.b.m.e_2 {
    public final FrameProcessor processor;

    public DetectionFailureListener(FrameProcessor processor) {
        this.processor = processor;
    }

    /**
     * Failures are only logged, through the barcode processor's logger.
     */
    @Override
    public void d(Exception e) {
        BarcodeProcessor.logger.logError("Barcode detection failed " + e, null);
    }
}
