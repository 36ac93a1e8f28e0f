/*
 * Connects an ML Kit camera barcode scanner to the app's Scanner interface, turning saved settings
 * into a scanner activity launch and that activity's answer into ScanResult objects. startScan
 * reads the settings, puts them in intent extras and starts ScannerActivity for a result. The host
 * must then forward the activity result to onActivityResult. The listener field is the state these
 * steps share: startScan sets it, onActivityResult reports to it, and clearListener drops it.
 */
package app.mlkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import androidx.appcompat.content.res.AppCompatResources;

import app.license.ScanFormat;
import app.license.ScanResult;
import app.license.Scanner;
import app.license.ScannerCapability;
import app.license.TextValue;
import app.logging.Logger;
import app.logging.LogManager;
import scanner.barcode.camera.MlkitBarcodeResult;
import scanner.barcode.ui.detect.BarcodeProcessor;
import app.preference.PreferenceFilter;
import app.scan.ui.ScanResultHandler;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.mlkitscanner.activity.MLKitPreferenceActivity;
import com.milerio.android.mlkitscanner.mlkit.java.ScannerActivity;
import com.milerio.android.scanwrapper.ScanException;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * @description mlkit 插件
 */
public class MlkitScannerPlugin implements Scanner {

    public static final Logger log = LogManager.getLogger("mks:BarcodeScanner");

    /**
     * Marks activity results as this plugin's own; onActivityResult handles only results that
     * carry this code.
     */
    private static final int REQUEST_CODE_MLKIT_SCAN_BARCODE = 49_300;
    /**
     * Kept between calls, so a later startScan given a null handler reuses the earlier one.
     */
    public ScanResultHandler listener;

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean requiresSetup() {
        return true;
    }

    /**
     * 插件id
     */
    @Override
    public String getId() {
        return "mlkitscanner";
    }

    /**
     * 插件名字
     */
    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.mlkit_generic_mlkit_scanner);
    }

    /**
     * 设置页面
     */
    @Override
    public PreferenceFilter createSettingsView(Context context) {
        return new MlkitPreferenceSpec(context);
    }

    @Override
    public Intent getSettingsIntent(Context context) {
        return new Intent(context, MLKitPreferenceActivity.class);
    }

    /**
     * Needs no preparation, because startScan reads every setting itself.
     */
    @Override
    public void prepare(Context context, Object scannerListener) {
    }

    @Override
    public EnumSet<ScannerCapability> getCapabilities() {
        return EnumSet.of(ScannerCapability.CAMERA, ScannerCapability.INTERNAL, ScannerCapability.BARCODE);
    }

    @Override
    public Drawable getIcon(Context context) {
        return AppCompatResources.getDrawable(context, R.drawable.mlkit_barcode_icon);
    }

    @Override
    public String getSummary(Context context) {
        return null;
    }

    @Override
    public String getDescription(Context context) {
        return context.getString(R.string.mlkit_generic_mlkit_barcode_description);
    }

    /**
     * 开始扫码
     */
    @Override
    public void startScan(Context context, Object scannerListener, ScanResultHandler newScanResultHandler) {
        if (newScanResultHandler != null) {
            listener = newScanResultHandler;
        }

        // With no handler, the results would reach no one, so the scanner activity is not started.
        if (listener == null) {
            log.logNotice("ScanResultEventListener is null, aborting..");
            return;
        }

        // apply the current settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String orientationStr =
                prefs.getString(
                        "mlkit_orientation",
                        context.getResources().getString(R.string.mlkit_default_orientation));
        // A stored value that is not an integer makes parseInt throw NumberFormatException, and
        // the scan does not start.
        Integer orientation = Integer.parseInt(Objects.requireNonNull(orientationStr));

        String selectMode =
                prefs.getString(
                        "mlkit_select_mode",
                        context.getResources().getString(R.string.mlkit_default_select_mode));
        Boolean isSilent =
                prefs.getBoolean("mlkit_silent", context.getResources().getBoolean(R.bool.mlkit_default_silent));
        Boolean isTorchAtStart =
                prefs.getBoolean(
                        "mlkit_torch_at_start",
                        context.getResources().getBoolean(R.bool.mlkit_default_torch_at_start));
        Integer camQuality =
                prefs.getInt(
                        "mlkit_camera_quality",
                        context.getResources().getInteger(R.integer.mlkit_default_camera_quality));
        // These sets have no default: a set that was never saved is skipped, and with neither set
        // saved the list passed on is empty. Each entry must be a numeric string, or
        // Integer.valueOf throws.
        Set<String> preferencesBarcodes1D = prefs.getStringSet("mlkit_1d_barcodes", null);
        Set<String> preferencesBarcodes2D = prefs.getStringSet("mlkit_2d_barcodes", null);
        // Merges the 1D and 2D ids into one list. For example, {"3","5"} and {"9"} give [3,5,9] or
        // [5,3,9], because order within a set follows the set's iteration.
        ArrayList<Integer> preferencesBarcodes = new ArrayList<>();
        if (preferencesBarcodes1D != null) {
            for (String oneDBarcode : preferencesBarcodes1D) {
                preferencesBarcodes.add(Integer.valueOf(oneDBarcode));
            }
        }
        if (preferencesBarcodes2D != null) {
            for (String twoDBarcode : preferencesBarcodes2D) {
                preferencesBarcodes.add(Integer.valueOf(twoDBarcode));
            }
        }
        Integer firstSingleWaitTime =
                prefs.getInt(
                        "mlkit_firstsingle_waittime_preference",
                        context.getResources()
                                .getInteger(R.integer.mlkit_default_firstsingle_waittime_preference));

        Intent intent = new Intent(context, ScannerActivity.class);
        if (orientation != null) {
            intent.putExtra("com.milerio.android.mlkitscanner.ORIENTATION", orientation);
        }
        if (selectMode != null) {
            intent.putExtra("com.milerio.android.mlkitscanner.SELECT_MODE", selectMode);
        }
        if (isSilent != null) {
            intent.putExtra("com.milerio.android.mlkitscanner.ENABLE_SILENT_SCAN", isSilent);
        }
        if (isTorchAtStart != null) {
            intent.putExtra("com.milerio.android.mlkitscanner.ENABLE_TORCH", isTorchAtStart);
        }
        if (camQuality != null) {
            intent.putExtra("com.milerio.android.mlkitscanner.CAMERA_RESOLUTION", camQuality);
        }
        // Added on every launch, even when the list is empty.
        intent.putExtra("com.milerio.android.mlkitscanner.BARCODE_FORMATS", preferencesBarcodes);
        if (firstSingleWaitTime != null) {
            intent.putExtra("com.milerio.android.mlkitscanner.TIME_FRAME_BARCODE_DETECTION", firstSingleWaitTime);
        }
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_MLKIT_SCAN_BARCODE);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result cannot be delivered, but the return value still says whether the request code
        // was this plugin's.
        if (listener == null) {
            log.logFatal("No ScanResultEventListener is available", new Throwable());
            return requestCode == REQUEST_CODE_MLKIT_SCAN_BARCODE;
        }

        // Success needs this plugin's request code, RESULT_OK, non-null data and a SCAN_RESULT
        // list. A cancel, another result code or a missing list goes to the onScanFailed branch
        // instead.
        if (requestCode == REQUEST_CODE_MLKIT_SCAN_BARCODE && resultCode == Activity.RESULT_OK && data != null
                && (data.getParcelableArrayListExtra("com.milerio.android.mlkitscanner.SCAN_RESULT") != null)) {
            ArrayList<MlkitBarcodeResult> results =
                    data.getParcelableArrayListExtra("com.milerio.android.mlkitscanner.SCAN_RESULT");
            // An empty list is reported through abortScan, not onScanFailed.
            if ((results == null) || results.isEmpty()) {
                listener.abortScan();
            } else {
                ArrayList<ScanResult> list = new ArrayList<>(results.size());
                // Results keep their order. Each formatId is mapped through
                // BarcodeProcessor.formatNames to the ScanFormat that goes with its raw text and
                // details.
                for (MlkitBarcodeResult result : results) {
                    final TextValue textVal = new TextValue(result.rawValue);
                    list.add(
                            new ScanResult(
                                    textVal,
                                    (ScanFormat) BarcodeProcessor.formatNames.get(result.formatId),
                                    result.details));
                }

                listener.onScanSuccess(list);
            }
        } else if (requestCode == REQUEST_CODE_MLKIT_SCAN_BARCODE) {
            listener.onScanFailed(new ScanException("Scanner returned no data"));
        } else {
            // Returning false means the result was not handled here.
            return false;
        }

        return true;
    }

    /**
     * 清除监听
     */
    @Override
    public void clearListener() {
        // After this, onActivityResult only logs and drops results until startScan gets a new
        // handler.
        listener = null;
    }
}
