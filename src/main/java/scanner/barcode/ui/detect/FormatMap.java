/*
 * Maps each of fourteen ML Kit format constants to the matching ScanFormat value, filled in the
 * constructor. BarcodeProcessor keeps one shared instance as formatNames.
 */
package scanner.barcode.ui.detect;

import app.license.ScanFormat;

import com.google.mlkit.vision.barcode.Barcode;

import java.util.HashMap;

/**
 * Map with format integers to format names.
 */
public final class FormatMap extends HashMap<Integer, Object> {
  /**
   * A lookup for any other key, such as FORMAT_ALL_FORMATS, gets null from HashMap.get.
   */
  public FormatMap() {
    put(Barcode.FORMAT_UNKNOWN, ScanFormat.FORMAT_UNKNOWN);
    put(Barcode.FORMAT_CODE_128, ScanFormat.FORMAT_CODE_128);
    put(Barcode.FORMAT_CODE_39, ScanFormat.FORMAT_CODE_39);
    put(Barcode.FORMAT_CODE_93, ScanFormat.FORMAT_CODE_93);
    put(Barcode.FORMAT_CODABAR, ScanFormat.FORMAT_CODABAR);
    put(Barcode.FORMAT_DATA_MATRIX, ScanFormat.FORMAT_DATA_MATRIX);
    put(Barcode.FORMAT_EAN_13, ScanFormat.FORMAT_EAN_13);
    put(Barcode.FORMAT_EAN_8, ScanFormat.FORMAT_EAN_8);
    put(Barcode.FORMAT_ITF, ScanFormat.FORMAT_ITF);
    put(Barcode.FORMAT_QR_CODE, ScanFormat.FORMAT_QR_CODE);
    put(Barcode.FORMAT_UPC_A, ScanFormat.FORMAT_UPC_A);
    put(Barcode.FORMAT_UPC_E, ScanFormat.FORMAT_UPC_E);
    put(Barcode.FORMAT_PDF417, ScanFormat.FORMAT_PDF417);
    put(Barcode.FORMAT_AZTEC, ScanFormat.FORMAT_AZTEC);
  }
}
