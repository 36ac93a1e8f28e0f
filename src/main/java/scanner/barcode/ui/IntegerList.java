package scanner.barcode.ui;

import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;

import java.util.ArrayList;

/**
 * A list that always starts with exactly one element, 0.
 */
public class IntegerList extends ArrayList<Integer> {

  public IntegerList(ScannerActivity activity) {
    add(0);
  }
}
