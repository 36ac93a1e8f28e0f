/*
 * Tests MlkitScannerPlugin from both ends. One test checks the intent the plug-in builds to start
 * ScannerActivity from the values on its settings screen. The other checks how it maps activity
 * results onto a ScanResultHandler. RecordingHandler logs each ending as a string, so the order of
 * success, abort and failure can be compared in one assertion. Both tests use request code 49300,
 * and each extra key checked carries the prefix P.
 */
package app.mlkit.plugin;

import testsupport.PlayServicesInstalled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import app.license.ScanFormat;
import app.license.ScanResult;
import app.scan.ui.ScanResultHandler;

import com.milerio.android.barcodekbd.SettingsPathsTest;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.mlkitscanner.activity.MLKitPreferenceActivity;
import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;
import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivityTest;
import com.milerio.android.scanwrapper.ScanException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import scanner.barcode.camera.MlkitBarcodeResult;

@RunWith(RobolectricTestRunner.class)
public class MlkitScannerPluginTest {

    /**
     * Prefix of the extra keys checked below.
     */
    private static final String P = "com.milerio.android.mlkitscanner.";

    /** Records how the plug-in ends a scan. */
    static class RecordingHandler extends ScanResultHandler {
        final List<String> calls = new ArrayList<>();

        RecordingHandler(MlkitScannerPlugin plugin) {
            super(null, plugin);
        }

        @Override
        public void abortScan() {
            calls.add("abort");
        }

        @Override
        public void onScanSuccess(List<ScanResult> result) {
            // Only the first result's value and format are recorded.
            calls.add("success " + result.get(0).data.value + " " + result.get(0).format);
        }

        @Override
        public void onScanFailed(ScanException e) {
            calls.add("failed");
        }
    }

    @Test
    @Config(shadows = PlayServicesInstalled.class)
    public void startsTheScannerWithTheSettingsOfItsScreen() {
        MLKitPreferenceActivity activity = SettingsPathsTest.scannerSettings("BARCODE", "mlkitscanner", MLKitPreferenceActivity.class);
        PreferenceFragmentCompat settings =
                (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        ((SeekBarPreference) settings.findPreference("mlkit_camera_quality")).setValue(3);
        ((SeekBarPreference) settings.findPreference("mlkit_firstsingle_waittime_preference")).setValue(800);
        ((ListPreference) settings.findPreference("mlkit_orientation")).setValue("1");
        ((ListPreference) settings.findPreference("mlkit_select_mode")).setValue("SELECT_MODE_MULTIPLE");
        ((MultiSelectListPreference) settings.findPreference("mlkit_1d_barcodes")).setValues(new HashSet<>());
        ((MultiSelectListPreference) settings.findPreference("mlkit_2d_barcodes"))
                .setValues(new HashSet<>(Arrays.asList("256")));
        ((SwitchPreferenceCompat) settings.findPreference("mlkit_silent")).setChecked(true);

        MlkitScannerPlugin plugin = new MlkitScannerPlugin();
        // startScan launches for a result from the given activity, so the intent is read from that
        // activity's shadow.
        plugin.startScan(activity, null, new RecordingHandler(plugin));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(49300, started.requestCode);
        Intent intent = started.intent;
        assertEquals(ScannerActivity.class.getName(), intent.getComponent().getClassName());
        // -9 as the default makes a missing extra fail the check instead of matching a zero.
        assertEquals(1, intent.getIntExtra(P + "ORIENTATION", -9));
        assertEquals("SELECT_MODE_MULTIPLE", intent.getStringExtra(P + "SELECT_MODE"));
        assertTrue(intent.getBooleanExtra(P + "ENABLE_SILENT_SCAN", false));
        // Seek bar value 3 becomes CAMERA_RESOLUTION and 800 becomes TIME_FRAME_BARCODE_DETECTION,
        // while the orientation string "1" is sent as the int 1.
        assertEquals(3, intent.getIntExtra(P + "CAMERA_RESOLUTION", -9));
        assertEquals(Arrays.asList(256), intent.getIntegerArrayListExtra(P + "BARCODE_FORMATS"));
        assertEquals(800, intent.getIntExtra(P + "TIME_FRAME_BARCODE_DETECTION", -9));
    }

    @Test
    public void turnsResultsIntoSuccessAbortAndFailure() {
        MlkitScannerPlugin plugin = new MlkitScannerPlugin();
        RecordingHandler handler = new RecordingHandler(plugin);
        plugin.listener = handler;
        // One result with raw value "hello", an empty Rect as bounds and no ScanImage.
        ArrayList<MlkitBarcodeResult> list = new ArrayList<>(
                Arrays.asList(new MlkitBarcodeResult(ScannerActivityTest.barcode("hello", new Rect()), null)));

        // Only the first call's return value is checked, which is true for a handled request code
        // 49300.
        assertTrue(plugin.onActivityResult(49300, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(P + "SCAN_RESULT", list)));
        // Per the expected calls below, an OK result with an empty list counts as an abort, and a
        // CANCELED result with no data counts as a failure.
        plugin.onActivityResult(49300, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(P + "SCAN_RESULT", new ArrayList<MlkitBarcodeResult>()));
        plugin.onActivityResult(49300, Activity.RESULT_CANCELED, null);

        // The barcode built by ScannerActivityTest comes back with format
        // ScanFormat.FORMAT_QR_CODE.
        assertEquals(Arrays.asList("success hello " + ScanFormat.FORMAT_QR_CODE, "abort", "failed"), handler.calls);
    }
}
