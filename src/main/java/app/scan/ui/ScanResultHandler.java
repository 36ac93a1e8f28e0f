/*
 * Turns the outcome of a scan into the wrapper activity's response. A success delivers the first
 * result's text, and an abort or failure broadcasts a scan-canceled event inside the app. Every
 * path then clears the scanner's listener and finishes the activity, so one handler serves a
 * single scan.
 */
package app.scan.ui;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.license.Scanner;
import app.license.ScanResult;
import app.license.TextValue;
import app.nfc.NfcScannerPlugin;
import app.password.setup.BarcodeIntentFilter;
import app.scan.data.BaseScanData;
import app.scan.data.TextScanData;
import app.scan.data.UserScanData;

import com.milerio.android.barcodekbd.activity.ScanDeviceWrapperActivity;
import com.milerio.android.scanwrapper.ScanException;

import java.util.List;

public class ScanResultHandler {
    public final ScanDeviceWrapperActivity activity;
    public final Scanner scanner;

    public ScanResultHandler(ScanDeviceWrapperActivity activity, Scanner scanner) {
        this.activity = activity;
        this.scanner = scanner;
    }

    public void abortScan() {
        ScanDeviceWrapperActivity.logger.logVerbose("Scan was aborted");
        Intent scanCanceledEvent = new Intent(BarcodeIntentFilter.ACTION_SCAN_CANCELED);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(scanCanceledEvent);
        scanner.clearListener();
        activity.finish();
    }

    /**
     * Only the first result is used; an empty list throws IndexOutOfBoundsException.
     */
    public void onScanSuccess(List<ScanResult> result) {
        String data = result.get(0).data.value;
        BaseScanData scanData;
        // NFC scans yield UserScanData, and any extra text is stored under "USER_DATA_STRING";
        // other scanners yield plain TextScanData.
        if (scanner instanceof NfcScannerPlugin) {
            UserScanData userScanData = new UserScanData(data, null);
            TextValue text = result.get(0).extraData;
            if (text != null) {
                userScanData.data.putString("USER_DATA_STRING", text.value);
            }
            scanData = userScanData;
        } else {
            scanData = new TextScanData(data, null);
        }
        // The result is delivered before the listener is cleared and the activity finishes.
        activity.deliverResult(scanData, true);
        scanner.clearListener();
        activity.finish();
    }

    public void onScanFailed(ScanException e) {
        ScanDeviceWrapperActivity.logger.logWarning("Scan failed", e);
        Intent scanCanceledEvent = new Intent(BarcodeIntentFilter.ACTION_SCAN_CANCELED);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(scanCanceledEvent);
        scanner.clearListener();
        activity.finish();
    }
}
