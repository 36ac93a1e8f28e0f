/*
 * Drives the ZXing plug-in through the scan wrapper. setUp grants the camera permission, registers
 * the scanners and records every scanned or cancelled local broadcast in one list. startScan opens
 * a wrapper and checks that it asked CaptureActivityV2 for a scan with request code 49200. The
 * test then feeds results back by hand and checks that each ending adds one cancel broadcast and
 * finishes the wrapper.
 */
package app.scanner.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.password.setup.BarcodeIntentFilter;
import app.password.setup.CameraConfiguration;

import com.google.zxing.BarcodeFormat;
import com.milerio.android.barcodekbd.activity.ScanDeviceWrapperActivity;
import com.milerio.android.zxing.activity.CaptureActivityV2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The ZXing camera plug-in as the scan wrapper drives it. */
@RunWith(RobolectricTestRunner.class)
public class ZxingScannerPluginTest {

    /**
     * Kept across the rounds of a test, so round i reads entry i and the size grows by one each
     * time.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Registers the scanners, which startScan needs for the wrapper to pick zxing.
        CameraConfiguration.getInstance().registerScanners(app);
        IntentFilter filter = new IntentFilter(BarcodeIntentFilter.ACTION_BARCODE_SCANNED);
        filter.addAction(BarcodeIntentFilter.ACTION_SCAN_CANCELED);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /** Starts the wrapper; the default scanner (zxing) must ask CaptureActivityV2 for a scan. */
    private ScanDeviceWrapperActivity startScan() {
        // Window focus is given during setup, so the wrapper's camera request is in place once it
        // returns.
        ScanDeviceWrapperActivity wrapper = Robolectric.buildActivity(ScanDeviceWrapperActivity.class).setup().windowFocusChanged(true).get();
        ShadowActivity.IntentForResult started = shadowOf(wrapper).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(CaptureActivityV2.class.getName(), started.intent.getComponent().getClassName());
        // The same request code is passed back in onActivityResult.
        assertEquals(49200, started.requestCode);
        return wrapper;
    }

    /** Back (RESULT_OK without data), cancel and a reply without text all end the scan as cancelled. */
    @Test
    public void scanEndedWithoutCodeIsCancelled() {
        Intent noText = new Intent().putExtra("com.milerio.android.zxing.SCAN_FORMAT", BarcodeFormat.QR_CODE);
        // Paired with replies by index: OK with no data, a plain cancel, and OK whose reply holds
        // a format but no text.
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK};
        Intent[] replies = {null, null, noText};
        for (int i = 0; i < codes.length; i++) {
            ScanDeviceWrapperActivity wrapper = startScan();
            // Calls the result method directly rather than through the shadow, with the code
            // startScan checked.
            wrapper.onActivityResult(49200, codes[i], replies[i]);
            ShadowLooper.idleMainLooper();
            assertTrue(wrapper.isFinishing());
            assertEquals(i + 1, broadcasts.size());
            assertEquals(BarcodeIntentFilter.ACTION_SCAN_CANCELED, broadcasts.get(i).getAction());
        }
    }
}
