package app.password.setup;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.kit.base.scan.DialogHelper;
import app.license.Scanner;
import app.license.ScannerRegistry;
import app.logging.LogManager;
import app.logging.Logger;
import app.password.ui.PasswordIntentFilter;
import app.rating.RatingState;
import app.scan.ui.EngineIdList;
import app.scan.ui.JammerIntentFilter;
import app.scanner.hardware.GladiusScanner;
import app.scanner.hardware.ScanCallback;
import app.scanner.hardware.ScanDevice;
import app.sendpolicy.BarcodeKbdPreference;
import app.support.AppRatingHelper;

import com.android.inputmethod.milerio.preferences.KeyReplace;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.android.inputmethod.milerio.preferences.ReplacementType;
import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.CameraKeyboard;
import com.milerio.android.barcodekbd.ScanEventReceiver;
import com.milerio.android.barcodekbd.activity.DemoJammerActivity;
import com.milerio.android.barcodekbd.activity.EngineSelectionActivity;
import com.milerio.android.barcodekbd.activity.ScanDeviceWrapperActivity;
import com.milerio.android.barcodekbd.demo.R;

/**
 * Starts the scans of the keyboard: it chooses the scanner, shows the demo countdown or the rating
 * dialog first when due, starts the scanner screen or the hardware scanner and receives the
 * results through its broadcast receiver.
 */
public class ScanController implements ScanCallback {
    public static Logger log = LogManager.getLogger("ACME " + ScanController.class.getSimpleName());

    /** Message loop of the scans; its owner is the controller of the running keyboard. */
    public static ScanHandler holder = new ScanHandler(null);

    /** DemoJammerActivity dialog ids (PARAMID_*). */
    private static final int DIALOG_ARBOR_GLADIUS_V = 2;
    private static final int DIALOG_RATE_APP = 4;

    public final CameraKeyboard keyboard;
    public final CameraConfiguration configuration;
    public final KeyInjector keyInjector;
    public final BroadcastReceiver receiver;

    /** A scan was started and its result is not typed yet. */
    public boolean pendingRequest;
    /** Batch mode: the next scan starts after the pause. */
    public boolean scanning;
    /** The running scan was started automatically; its text replaces the field's text. */
    public boolean autoScanRequested;
    /** Automatic scans (hint or text match) are allowed. */
    public boolean autoScan = true;
    public String scannerId;
    public Boolean batchMode = Boolean.FALSE;
    /** Pause between the scans of a batch, in ms. */
    public int batchPause;
    public ScanDevice device;
    public long lastTriggerTime;
    /** Scans asked for before this uptime are postponed until then. */
    public long scanBlockedUntil;

    public ScanController(CameraKeyboard keyboard) {
        this.keyboard = keyboard;
        this.configuration = CameraConfiguration.getInstance();
        this.keyInjector = keyboard.shortcutHandler;
        this.receiver = new ScanEventReceiver(this);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(keyboard);
        manager.registerReceiver(receiver, new BarcodeIntentFilter());
        manager.registerReceiver(receiver, new SimulateKeysIntentFilter());
        manager.registerReceiver(receiver, new JammerIntentFilter());
        manager.registerReceiver(receiver, new PasswordIntentFilter());
        holder.owner = this;
    }

    public static ScanTarget fromOrdinal(int ordinal) {
        return ScanTarget.values()[ordinal];
    }

    public void setAutoScan(boolean enabled) {
        this.autoScan = enabled;
    }

    public boolean hasDevice() {
        return device != null;
    }

    /**
     * A key is a scan key when a key replacement of the replacing type names its character.
     */
    public boolean isScanKey(int keyCode) {
        int c = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode).getUnicodeChar();
        if (c == 0) {
            return false;
        }
        String key = String.valueOf((char) c);
        for (Object item : KeyboardConfiguration.getInstance().getScanKeyReplaceList()) {
            KeyReplace replace = (KeyReplace) item;
            if (replace.getReplacementType() != ReplacementType.AddToContextMenu && key.equals(replace.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops a batch and a running hardware scan.
     */
    public void clean() {
        scanning = false;
        holder.removeMessages(1001);
        GladiusScanner.handler.stopScan();
        device = null;
    }

    /**
     * Scans with the one enabled scanner, or lets the user choose when several are enabled.
     */
    public void showSourceChooser(boolean autoScan) {
        if (autoScan && !this.autoScan) {
            return;
        }
        ScannerRegistry registry = ScannerRegistry.getInstance();
        PasswordItemList scanners = new PasswordItemList(configuration,
                registry.getScanner(configuration.getDefaultBarcodeScanner(false)),
                registry.getScanner(configuration.getOcrScanner(false)),
                registry.getScanner(configuration.getNfcScanner(false)),
                registry.getScanner(configuration.getExternalScanner(false)));
        if (scanners.size() <= 1) {
            prepareScan(ScanTarget.SCANWRAPPER, autoScan, scanners.isEmpty() ? null : scanners.get(0).getId());
            return;
        }
        CharSequence[] labels = new CharSequence[scanners.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = scanners.get(i).getLabel(keyboard);
        }
        AlertDialog dialog = new AlertDialog.Builder(keyboard)
                .setTitle(R.string.barcodekbd_scanner_chooser_title)
                .setItems(labels, new ScanDialogClickListener(this, scanners, autoScan))
                .create();
        IBinder token = keyboard.getWindowToken();
        if (token != null && token.isBinderAlive() && token.pingBinder()) {
            DialogHelper.attachToToken(dialog, token);
            dialog.show();
        }
    }

    public void prepareScan(ScanTarget target, boolean autoScan, String id) {
        scannerId = id;
        if (SystemClock.uptimeMillis() < scanBlockedUntil) {
            holder.postAtTime(new DelayedScanRunnable(this, target, autoScan, id), scanBlockedUntil);
            return;
        }
        rateAndDispatch(target, autoScan, true, id);
    }

    /**
     * Counts the scan for the rating and dispatches it. With checkDemo, an unlicensed app shows
     * the demo countdown first, a due rating the rating dialog, and a due engine choice the
     * engine selection instead of a scan with a barcode engine.
     */
    public void rateAndDispatch(ScanTarget target, boolean autoScan, boolean checkDemo, String id) {
        DemoState state = DemoState.None;
        if (checkDemo) {
            if (target == ScanTarget.SCANWRAPPER && (id == null || new EngineIdList().contains(id)) && isEngineChoiceDue()) {
                Intent intent = new Intent(keyboard, EngineSelectionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                keyboard.startActivity(intent);
                return;
            }
            if (!((TApplication) keyboard.getApplication()).getLicenseChecker().isLicensed()) {
                state = DemoState.Demo;
            } else if (AppRatingHelper.instance instanceof RatingState) {
                RatingState rating = (RatingState) AppRatingHelper.instance;
                rating.ratingScanCount++;
                rating.settings.preferences.edit().putInt("APP_RATING_COUNT_SCANS", rating.ratingScanCount).apply();
                if (rating.enabled && rating.shouldShowDialog()) {
                    state = DemoState.Rating;
                }
            }
        }
        holder.post(new ScanTaskRunnable(this, target, state, autoScan, id));
    }

    /**
     * The engine choice is asked for while the counter stored by EngineSelectionActivity is 0
     * (-1: chosen, n: ask after n scans) and more than one engine is registered.
     */
    public final boolean isEngineChoiceDue() {
        int counter = configuration.preferences.getIntegerOrDefault(BarcodeKbdPreference.KEY_ENGINE_SELECTION_COUNTER, 0);
        if (counter < 0) {
            return false;
        }
        int engines = 0;
        for (String id : new EngineIdList()) {
            if (ScannerRegistry.getInstance().getScanner(id) != null) {
                engines++;
            }
        }
        if (engines < 2) {
            return false;
        }
        if (counter > 0) {
            configuration.setEngineSelectionCounter(counter - 1);
            return false;
        }
        return true;
    }

    public void dispatchScan(ScanTarget target, DemoState state, boolean autoScan, String id) {
        if (id == null) {
            id = scannerId;
        }
        pendingRequest = true;
        autoScanRequested = autoScan;
        scanning = Boolean.TRUE.equals(batchMode);
        if (target == ScanTarget.BARCODE_HARDWARE && state == DemoState.None) {
            triggerDevice();
            return;
        }
        if (state == DemoState.Rating || target == ScanTarget.BARCODE_HARDWARE) {
            Intent intent = new Intent(keyboard, DemoJammerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("PARAM_DIALOG", state == DemoState.Rating ? DIALOG_RATE_APP : DIALOG_ARBOR_GLADIUS_V);
            intent.putExtra("PARAM_DESTINATION", target.ordinal());
            keyboard.startActivity(intent);
            return;
        }
        Intent intent = new Intent(keyboard, ScanDeviceWrapperActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DEVICE", target);
        intent.putExtra("SCANNER_ID", id);
        intent.putExtra("demo", state == DemoState.Demo);
        keyboard.startActivity(intent);
    }

    /**
     * Hands the hardware handler the scan port and this controller, then pulls the trigger.
     */
    public final void triggerDevice() {
        if (!(device instanceof GladiusScanner)) {
            pendingRequest = false;
            return;
        }
        app.scanner.hardware.ScanHandler handler = GladiusScanner.handler;
        synchronized (handler) {
            handler.port = ((GladiusScanner) device).gpio.getScanPort();
            handler.callback = this;
        }
        scanBlockedUntil = SystemClock.uptimeMillis();
        handler.obtainMessage(1, handler.port).sendToTarget();
    }
}
