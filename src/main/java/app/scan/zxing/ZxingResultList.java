/*
 * Wraps the text of a ZXing scan reply intent in a one-item list of ScanResult with unknown
 * format, the list ZxingScanner hands to onScanSuccess.
 */
package app.scan.zxing;

import android.content.Intent;

import app.license.ScanFormat;
import app.license.ScanResult;
import app.license.TextValue;

import java.util.ArrayList;

public class ZxingResultList extends ArrayList {
    public final Intent intent;

    public ZxingResultList(ZxingScanner zxingScanner, Intent intent) {
        this.intent = intent;
        // Only the SCAN_RESULT text is taken; the format is always FORMAT_UNKNOWN.
        add(new ScanResult(new TextValue(this.intent.getStringExtra("SCAN_RESULT")),
                ScanFormat.FORMAT_UNKNOWN));
    }
}
