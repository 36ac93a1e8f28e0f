/*
 * Exercises ScannerRegistry and the scan wrapper activity once an external app that answers the
 * SCAN intent is installed. installScanAppAndRegister adds a resolvable activity for that intent
 * to the package manager and makes CameraConfiguration register scanners again, so the registry
 * holds the built-in zxing scanner as well as the external one. The first test checks the default
 * scanner and filtering by capability sets. The second starts ScanDeviceWrapperActivity for the
 * external id, answers the SCAN request it sends and reads the barcode from the local broadcast it
 * emits.
 */
package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.password.setup.BarcodeIntentFilter;
import app.password.setup.CameraConfiguration;
import app.scan.data.ScanData;

import com.milerio.android.barcodekbd.activity.ScanDeviceWrapperActivity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Scanner choice by id and capability, with an external ZXing-compatible app installed. */
@RunWith(RobolectricTestRunner.class)
public class ScannerRegistryTest {

    private static final String SCAN = "com.google.zxing.client.android.SCAN";
    /**
     * The id is the package name, '@' and the activity class name, which matches the ResolveInfo
     * built below.
     */
    private static final String EXTERNAL_ID = "com.example.scanapp@com.example.scanapp.ScanActivity";

    private static Application installScanAppAndRegister() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.scanapp";
        info.activityInfo.name = "com.example.scanapp.ScanActivity";
        info.activityInfo.exported = true;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.scanapp";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(SCAN), info);
        // The app queried the SCAN apps at its start, before this one was installed: query again.
        CameraConfiguration config = CameraConfiguration.getInstance();
        config.intentScannersRegistered = false;
        config.registerScanners(app);
        return app;
    }

    @Test
    public void defaultScannerAndCapabilityFilter() {
        Application app = installScanAppAndRegister();
        ScannerRegistry registry = ScannerRegistry.getInstance();

        // With no capability filter (null), the default is the built-in zxing scanner.
        assertEquals("zxing", registry.findDefaultScanner(app, null).getId());
        // The default scanner is not external, so the first external one is chosen.
        assertEquals(EXTERNAL_ID, registry.findDefaultScanner(app, EnumSet.of(ScannerCapability.EXTERNAL)).getId());
        // Two scanners report BARCODE, and requiring CAMERA as well leaves only zxing, so every
        // capability in the set must be present for a scanner to match.
        assertEquals(2, registry.getScanners(EnumSet.of(ScannerCapability.BARCODE)).size());
        List cameras = registry.getScanners(EnumSet.of(ScannerCapability.CAMERA, ScannerCapability.BARCODE));
        assertEquals(1, cameras.size());
        assertEquals("zxing", ((Scanner) cameras.get(0)).getId());
        assertTrue(registry.getScanners(EnumSet.of(ScannerCapability.OCR, ScannerCapability.EXTERNAL)).isEmpty());
    }

    /** The wrapper sends the SCAN intent to the chosen app and delivers the SCAN_RESULT it returns. */
    @Test
    public void externalScanAppResultIsRead() {
        Application app = installScanAppAndRegister();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        final List<Intent> broadcasts = new ArrayList<>();
        // Results arrive through LocalBroadcastManager under the barcode-scanned action, and this
        // receiver keeps each intent for the checks below.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(BarcodeIntentFilter.ACTION_BARCODE_SCANNED));

        Intent start = new Intent(app, ScanDeviceWrapperActivity.class).putExtra("SCANNER_ID", EXTERNAL_ID);
        ScanDeviceWrapperActivity wrapper =
                Robolectric.buildActivity(ScanDeviceWrapperActivity.class, start).setup().windowFocusChanged(true).get();
        ShadowActivity.IntentForResult sent = shadowOf(wrapper).getNextStartedActivityForResult();
        assertEquals(SCAN, sent.intent.getAction());
        assertEquals("com.example.scanapp.ScanActivity", sent.intent.getComponent().getClassName());

        // The reply uses the request code the wrapper used, as the platform would, and SCAN_RESULT
        // carries the scanned text.
        wrapper.onActivityResult(sent.requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ABC-123"));
        // LocalBroadcastManager delivers through the main looper, so it must be idled before
        // broadcasts holds the intent.
        ShadowLooper.idleMainLooper();

        // After delivering, the wrapper finishes, and the broadcast's ScanData returns the text as
        // its default string.
        assertTrue(wrapper.isFinishing());
        ScanData data = (ScanData) broadcasts.get(0).getParcelableExtra(BarcodeIntentFilter.EXTRA_SCAN_DATA);
        assertEquals("ABC-123", data.getDefaultString());
    }
}
