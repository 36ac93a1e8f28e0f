package scanner.barcode.ui;

import com.google.mlkit.vision.barcode.Barcode;
import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;

import java.util.ArrayList;

/**
 * A list that always starts with exactly one element, Barcode.FORMAT_ALL_FORMATS.
 */
public class IntegerList extends ArrayList<Integer> {

  public IntegerList(ScannerActivity activity) {
    add(Barcode.FORMAT_ALL_FORMATS);
  }
}
