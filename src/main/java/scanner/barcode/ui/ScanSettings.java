package scanner.barcode.ui;

import java.util.ArrayList;

/**
 * The scanner screen's settings and state, filled from the intent or the saved state.
 */
public class ScanSettings {
    public String selectMode;
    public boolean enableBroadcasting;
    public boolean enableSilentScan;
    public boolean enableTorch;
    public boolean torchAvailable;
    public boolean torchOn;
    public boolean barcodesDetected;
    public int camera;
    public int cameraResolution;
    public int timeFrame;
    public int cameraFacing;
    public ArrayList<Integer> barcodeFormats;
    public ArrayList scannedBarcodes;
    public String flashMode;

    // the parameter only marks this constructor
    public ScanSettings(Object marker) {}
}
