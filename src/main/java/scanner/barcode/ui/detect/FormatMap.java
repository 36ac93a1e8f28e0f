package scanner.barcode.ui.detect;

import app.license.ScanFormat;

import java.util.HashMap;

/**
 * Map with format integers to format names.
 */
public final class FormatMap extends HashMap<Integer, Object> {
  /**
   * Keys are single-bit flags plus -1 for unknown, so formats can be combined with OR as
   * BarcodeProcessor does.
   */
  public FormatMap() {
    put(-1, ScanFormat.FORMAT_UNKNOWN);
    put(1, ScanFormat.FORMAT_CODE_128);
    put(2, ScanFormat.FORMAT_CODE_39);
    put(4, ScanFormat.FORMAT_CODE_93);
    put(8, ScanFormat.FORMAT_CODABAR);
    put(16, ScanFormat.FORMAT_DATA_MATRIX);
    put(32, ScanFormat.FORMAT_EAN_13);
    put(64, ScanFormat.FORMAT_EAN_8);
    put(128, ScanFormat.FORMAT_ITF);
    put(256, ScanFormat.FORMAT_QR_CODE);
    put(512, ScanFormat.FORMAT_UPC_A);
    put(1024, ScanFormat.FORMAT_UPC_E);
    put(2048, ScanFormat.FORMAT_PDF417);
    put(4096, ScanFormat.FORMAT_AZTEC);
  }
}
