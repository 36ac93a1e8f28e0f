/*
 * Declares the stored settings of the ML Kit barcode scanner as eight PrefField entries, each
 * pairing a preference key with a value type and a resource holding its default, and hands them to
 * the LegacyPreferenceFilter base class. MlkitScannerPlugin.startScan reads the same keys back, so
 * a key renamed here but not there makes the scanner fall back to its defaults. The version is
 * fixed at 1, and migrate and defineFields do no work.
 */
package app.mlkit.plugin;

import android.content.Context;

import app.preference.LegacyPreferenceFilter;
import app.preference.PrefField;
import app.preference.PropertiesCodec;
import app.preference.ResourcePreferences;
import app.preference.ValueType;

import com.milerio.android.barcodekbd.demo.R;

public class MlkitPreferenceSpec extends LegacyPreferenceFilter {

    public MlkitPreferenceSpec(Context context) {
        // Types must agree with how startScan reads them: the orientation is a string that gets
        // parsed as an integer, the two format sets hold numeric strings, and the wait time and
        // camera quality are read with getInt.
        super(context, new PrefField[]{new PrefField(
                        "mlkit_1d_barcodes",
                        ValueType.STRING_SET,
                        R.array.mlkit_barcode_formats_1d_values), // default
                new PrefField(
                        "mlkit_2d_barcodes",
                        ValueType.STRING_SET,
                        R.array.mlkit_barcode_formats_2d_values), // default
                new PrefField(
                        "mlkit_orientation",
                        ValueType.STRING,
                        R.string.mlkit_default_orientation), // string integer default
                new PrefField(
                        "mlkit_select_mode",
                        ValueType.STRING,
                        R.string.mlkit_default_select_mode), // string default
                new PrefField(
                        "mlkit_firstsingle_waittime_preference",
                        ValueType.INTEGER,
                        R.integer.mlkit_default_firstsingle_waittime_preference), // int default
                new PrefField(
                        "mlkit_camera_quality",
                        ValueType.INTEGER,
                        R.integer.mlkit_default_camera_quality), // int default
                new PrefField(
                        "mlkit_torch_at_start",
                        ValueType.BOOLEAN,
                        R.bool.mlkit_default_torch_at_start), // boolean default
                new PrefField(
                        "mlkit_silent",
                        ValueType.BOOLEAN,
                        R.bool.mlkit_default_silent) // boolean default
        });
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void migrate(int targetVersion, ResourcePreferences preferences) {
        // nop
    }

    @Override
    public void defineFields(PropertiesCodec properties) {
        // nop
    }

    @Override
    public String getName() {
        return "mlkit";
    }
}
