/*
 * Builds an ML Kit barcode scanner limited to the requested formats and keeps it for
 * FrameProcessor.processFrame, which reaches it by casting. It also holds the logger shared by the
 * failure listener and a format-name map.
 */
package scanner.barcode.ui.detect;

import app.logging.LogManager;
import app.logging.Logger;

import scanner.barcode.ui.FrameProcessor;

import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;

import java.util.HashMap;
import java.util.List;

/**
 * The barcode processor detects and outputs barcode objects (contents, type) and bounding box in the
 * input image.
 */
public class BarcodeProcessor extends FrameProcessor {

    public final BarcodeScanner scanner;

    public BarcodeProcessor(List<Integer> formats) {
        // Null or empty formats give FORMAT_ALL_FORMATS. Example: [1, 256] gives 1 | 256 = 257.
        int formatFlags = Barcode.FORMAT_ALL_FORMATS;
        if ((formats != null) && (!formats.isEmpty())) {

            // remain holds every element after the first; a one-element list gives an empty array,
            // so the flags are just that element.
            int[] remain = new int[formats.size() - 1];
            for (int i = 1; i < formats.size(); i++) {
                remain[i - 1] = formats.get(i);
            }

            // combine all format flags
            formatFlags = formats.get(0);
            for (int i = 0; i < remain.length; i++) {
                formatFlags = formatFlags | remain[i];
            }
        }

        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder().setBarcodeFormats(formatFlags).build();
        scanner = BarcodeScanning.getClient(options);
    }

    /**
     * Also used by DetectionFailureListener to log failed detections.
     */
    public static final Logger logger =
      LogManager.getLogger("mlks:BarcodeScanningProcessor");
    public static final HashMap formatNames = new FormatMap();
}
