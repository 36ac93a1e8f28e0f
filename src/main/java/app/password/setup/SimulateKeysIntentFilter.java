/*
 * Declares the simulate-keys broadcast action and its scan data extra, plus a filter that matches
 * only that action. sendSimulateKeys builds such an intent with the scan data as an extra and
 * sends it through LocalBroadcastManager. Only receivers registered with that manager in the same
 * process get it.
 */
package app.password.setup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.license.AppUtils;
import app.scan.data.ScanData;

/**
 * IntentFilter for broadcasted keyboard intents.
 */
@SuppressLint("ParcelCreator")
public class SimulateKeysIntentFilter extends IntentFilter {
    public static final String ACTION_SIMULATE_KEYS = AppUtils.formatName(SimulateKeysIntentFilter.class, "SIMULATE_KEYS");

    public static final String EXTRA_SCAN_DATA = AppUtils.formatName(SimulateKeysIntentFilter.class, "scanData"); //$NON-NLS-1$

    /**
     * Creates a {@link IntentFilter} for broadcasted keyboard intents.
     */
    public SimulateKeysIntentFilter() {
        super(ACTION_SIMULATE_KEYS);
    }

    public SimulateKeysIntentFilter(ScanDialogClickListener listener) {
        this();
    }

    /**
     * LocalBroadcastManager delivers the intent later on the main thread, so receivers do not run
     * inside this call.
     */
    public static void sendSimulateKeys(Context context, ScanData scanData) {
        Intent intent = new Intent(SimulateKeysIntentFilter.ACTION_SIMULATE_KEYS);
        intent.putExtra(SimulateKeysIntentFilter.EXTRA_SCAN_DATA, scanData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
