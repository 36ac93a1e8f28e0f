package ocr.scanner;

import android.content.Intent;

import app.license.ScanFormat;
import app.license.ScanResult;
import app.license.TextValue;

import java.util.ArrayList;

/**
 * List holding the OCR scan result together with the intent it came from.
 */
public class OcrResultList extends ArrayList<ScanResult> {

    /**
     * Extra of the result intent holding the scanned image.
     */
    private static final String IMAGE_EXTRA = "SCAN_RESULT_IMAGE";

    public final String text;
    public final Intent intent;

    /**
     * Create new instance holding one OCR scan result
     *
     * @param plugin      scanner that produced the result
     * @param text        {@link String} recognized text
     * @param extraIntent result intent of the scanner activity
     */
    public OcrResultList(OcrScannerPlugin plugin, String text, Intent extraIntent) {
        this.text = text;
        this.intent = extraIntent;
        TextValue content = new TextValue(text);
        // Always holds exactly one result. extraIntent must not be null because its image extra is
        // read here. A missing extra gives a null image.
        add(new ScanResult(content, ScanFormat.FORMAT_OCR,
                extraIntent.getParcelableExtra(IMAGE_EXTRA)
        ));
    }
}
