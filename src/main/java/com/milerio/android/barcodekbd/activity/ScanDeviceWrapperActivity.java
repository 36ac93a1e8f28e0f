/*
 * Launches a barcode scan for the keyboard and turns the result into scan data. onCreate loads the
 * keyboard configuration and takes a scanner id from saved state or the launching intent's extras.
 * onScannerAvailable then asks getScanner what to launch and does one of three things: starts a
 * registered scanner plugin, starts an external activity for a result, or shows the scanner
 * install layout when nothing is configured. Results come back through onActivityResult, which
 * first offers them to the plugin and otherwise parses the returned extras itself. deviceType and
 * scannerId steer getScanner and survive recreation under the keys DEVICE and SCANNER_ID.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.sendpolicy.BarcodeKbdPreference;
import app.scan.data.BaseScanData;
import app.password.setup.ScanTarget;
import app.password.setup.ScanEntry;
import app.scan.ui.ScanResultHandler;
import app.license.Scanner;
import app.license.ScannerRegistry;
import app.resolver.IntentItem;
import app.scanner.zxing.ZxingScannerPlugin;
import app.logging.Logger;
import app.logging.LogManager;
import app.barcode.scanner.ScannerPreferences;
import app.scan.data.TextScanData;
import app.password.setup.CameraConfiguration;

import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.milerio.android.barcodekbd.demo.R;

import java.util.Set;

/**
 * This activity will invoke the configured scan application using the scanner selection
 * of the camera keyboard configuration activity.
 */
public class ScanDeviceWrapperActivity extends AbstractScanDeviceActivity {
    public static Logger logger = LogManager.getLogger("ACME ScanDeviceWrapperActivity");

    /**
     * Chooses the branch in getScanner: EXTERNAL_ACTION launches the configured external component
     * and any other value launches a registered scanner, with null treated as SCANWRAPPER.
     */
    public ScanTarget deviceType;
    /**
     * Key of the registered scanner to use, where null means the registry's default scanner; it is
     * set to the default id when an external launch fails and the code falls back.
     */
    public String scannerId;
    /**
     * Assigned in onCreate, and getScanner reads the external action from it, so getScanner must
     * not run before onCreate.
     */
    public KeyboardConfiguration keyboardConfiguration;

    @Override
    public void restoreDemoState(Bundle savedInstanceState) {
        // Fresh start: fall back to the wrapper target and the default scanner.
        if (savedInstanceState == null) {
            this.deviceType = ScanTarget.SCANWRAPPER;
            this.scannerId = null;
        } else {
            // Reads back the keys written by onSaveInstanceState; a bundle without DEVICE yields
            // null here, which getScanner replaces with SCANWRAPPER.
            this.deviceType = (ScanTarget) savedInstanceState.getSerializable("DEVICE");
            this.scannerId = savedInstanceState.getString("SCANNER_ID");
        }
        super.restoreDemoState(savedInstanceState);
    }

    /**
     * Resolves what to launch. Any target other than EXTERNAL_ACTION yields a ScanEntry.
     * EXTERNAL_ACTION yields the external action chosen in the keyboard configuration, which callers treat as
     * possibly null.
     */
    @Override
    public IntentItem getScanner() {
        IntentItem scanItem;
        if (deviceType == null) {
            deviceType = ScanTarget.SCANWRAPPER;
        }
        // the external action target uses the action selected in the keyboard configuration
        if (deviceType != ScanTarget.EXTERNAL_ACTION) {
            if (this.scannerId != null)
                scanItem = new ScanEntry(this, scannerId);
            else
                scanItem = new ScanEntry(this, ScannerRegistry.getInstance().findDefaultScanner(this, null).getId());
        } else {
            // May be null, which onScannerAvailable answers by showing the install layout.
            scanItem = keyboardConfiguration.getExternalActionComponentSelected();
        }
        return scanItem;
    }

    @Override
    public void onScannerAvailable() {
        IntentItem scanItem = getScanner();
        // No external action is configured, so the install section is revealed and its button
        // clicks are routed to this activity.
        if (scanItem == null) {
            findViewById(R.id.barcode_scanner_layout).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.barcode_scanner_install)).setOnClickListener(this);
        } else if (scanItem instanceof ScanEntry) {
            // Resolves the plugin from the registry by the entry's key; a missing registration is
            // logged with a stack trace and reported in a toast instead of scanning.
            final Scanner scanner = ScannerRegistry.getInstance().getScanner(scanItem.getKey());
            if (scanner == null) {
                logger.logWarning("Scanner is null", new Throwable());
                Toast.makeText(this, "Internal error: scanner=null\nPlease contact support@acme.example", Toast.LENGTH_LONG).show();
            } else {
                // Only the ZXing plugin is prepared with the scanner preferences before the scan
                // starts.
                if (scanner instanceof ZxingScannerPlugin) {
                    scanner.prepare(this, ScannerPreferences.getInstance(getApplicationContext()));
                }
                scanner.startScan(this, null, new ScanResultHandler(this, scanner));
            }
        } else {
            try {
                // Request code 0 marks the external scan; code 1 below is the preferences screen.
                startActivityForResult(scanItem.createIntent(this), 0);
            } catch (Throwable e) {
                String defaultId = ScannerRegistry.getInstance().findDefaultScanner(this, null).getId();
                // Retries only when the component is missing, directly or as the cause, and the
                // failed key is not the default scanner's. Example: an uninstalled external app
                // fails, so scannerId becomes the default id and deviceType becomes SCANWRAPPER,
                // and the recursive call then takes the ScanEntry branch. Any other failure opens
                // CameraKeyboardPreferences instead.
                if ((e instanceof ActivityNotFoundException || e.getCause() instanceof ActivityNotFoundException) && !defaultId.equals(scanItem.getKey())) {
                    Toast.makeText(this, "Failed to start requested scanner. Retry with default.", Toast.LENGTH_SHORT).show();
                    this.scannerId = defaultId;
                    this.deviceType = ScanTarget.SCANWRAPPER;
                    onScannerAvailable();
                } else
                    startActivityForResult(new Intent(this, CameraKeyboardPreferences.class), 1);
            }
        }
    }

    @Override
    public void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent intent) {
        logger.logDebug("+++ RESULT --> req=%d, res=%d, intent=%s", requestCode, resultCode, intent);
        boolean done = false;
        IntentItem scanItem = getScanner();
        // A registered scanner gets the first chance at the result; if it reports handling it,
        // this method neither parses extras nor finishes.
        if (scanItem instanceof ScanEntry) {
            final Scanner scanner = ScannerRegistry.getInstance().getScanner(scanItem.getKey());
            if (scanner != null && scanner.onActivityResult(requestCode, resultCode, intent))
                done = true;
        }
        if (!done) {
            // Cancelled or empty results skip parsing but still reach finish.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    BaseScanData scanData = new TextScanData(null, null);
                    Set<String> keys = extras.keySet();
                    // Every non-null extra is kept as a custom field, including the two recognised
                    // keys: SCAN_RESULT also becomes the default string, and a byte[] under
                    // SCAN_RESULT_BYTES also becomes the raw data.
                    for (String key : keys) {
                        Object value = extras.get(key);
                        if (value != null) {
                            if (key.equals("SCAN_RESULT"))
                                scanData.setDefaultString(value.toString());
                            else if (key.equals("SCAN_RESULT_BYTES")
                                    && value instanceof byte[])
                                scanData.setRawData((byte[]) value);
                            scanData.putCustomField(key, value);
                        }
                    }

                    String name = scanData.getDefaultString();
                    // Without SCAN_RESULT text, the default string is built from the non-byte[]
                    // custom fields as key=value pairs joined by |, in key-set order; extras
                    // code=42 and type=QR give code=42|type=QR.
                    if (TextUtils.isEmpty(name)) {
                        // build name from custom bundle
                        Bundle custom = scanData.getCustomBundle();
                        Set<String> keySet = custom.keySet();
                        StringBuilder sb = new StringBuilder();
                        boolean first = true;
                        for (String key : keySet) {
                            Object value = custom.get(key);
                            if (value != null && !(value instanceof byte[])) {
                                if (!first)
                                    sb.append("|");
                                first = false;
                                sb.append(key).append("=").append(value.toString());
                                BaseScanData.TAG.logDebug("+++ EXTRAS --> name=%s, value=%s", key, value);
                            }
                        }
                        scanData.setDefaultString(sb.toString());
                    }

                    deliverResult(scanData, false);
                }
            }
            // Finishes for every result this method handles itself, whether or not data was
            // delivered.
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both keys must match those read in restoreDemoState.
        outState.putSerializable("DEVICE", this.deviceType);
        outState.putString("SCANNER_ID", this.scannerId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        keyboardConfiguration = KeyboardConfiguration.getInstance();
        CameraConfiguration prefs = CameraConfiguration.getInstance();
        // Records the build's incremental version and writes 3 under KEY_APP_SCAN_ATTEMPTS each
        // time the activity is created.
        prefs.preferences.putObject(BarcodeKbdPreference.KEY_ANDROID_BUILD_VERSION, Build.VERSION.INCREMENTAL);
        prefs.preferences.putIntegerValue(BarcodeKbdPreference.KEY_APP_SCAN_ATTEMPTS, 3);

        // Saved state takes precedence over the launching intent's extras, so a recreated activity
        // keeps the scanner it switched to; the same bundle is then passed to super.onCreate.
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        scannerId = args != null ? args.getString("SCANNER_ID") : null;
        super.onCreate(args);
        setContentView(R.layout.barcode_scanner);
    }
}
