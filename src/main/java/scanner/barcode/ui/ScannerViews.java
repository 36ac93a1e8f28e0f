/*
 * Holds references to the scanner screen's status text, camera preview, graphic overlay, torch
 * button and camera-switch button; every field starts null and is assigned elsewhere.
 */
package scanner.barcode.ui;

import android.widget.ImageButton;
import android.widget.TextView;

import com.milerio.android.mlkitscanner.mlkit.common.CameraSourcePreview;
import com.milerio.android.mlkitscanner.mlkit.common.GraphicOverlay;

public class ScannerViews {
    public TextView statusText;
    public CameraSourcePreview preview;
    public GraphicOverlay overlay;
    public ImageButton torchButton;
    public ImageButton switchCameraButton;

    // the parameter only marks this constructor
    public ScannerViews(IntegerList marker) {}
}
