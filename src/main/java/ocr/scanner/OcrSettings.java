/*
 * Preference filter declaring the three OCR settings, with their value types and resource
 * defaults. Its keys are the ones startScan in OcrScannerPlugin reads.
 */
package ocr.scanner;

import android.content.Context;

import app.preference.LegacyPreferenceFilter;
import app.preference.PrefField;
import app.preference.PropertiesCodec;
import app.preference.ResourcePreferences;
import app.preference.ValueType;

import com.milerio.android.barcodekbd.demo.R;

public class OcrSettings extends LegacyPreferenceFilter {

    public OcrSettings(Context cx) {
        super(cx, new PrefField[]{
                new PrefField("mlkitocr_orientation"     , ValueType.STRING  , R.string.mlkitocr_default_orientation),
                new PrefField("mlkitocr_torch_at_start"  , ValueType.BOOLEAN , R.bool.mlkitocr_default_torch_at_start),
                new PrefField("mlkitocr_newline_character", ValueType.STRING  , R.string.mlkitocr_default_newline_character)
        });
    }

    @Override
    public void defineFields(PropertiesCodec codec) {

    }

    @Override
    public void migrate(int version, ResourcePreferences preferences) {

    }

    @Override
    public int getVersion() {
        // With version 1 and an empty migrate, stored values are kept unchanged.
        return 1;
    }

    @Override
    public String getName() {
        // The same prefix that every one of the three keys starts with.
        return "mlkitocr";
    }
}
