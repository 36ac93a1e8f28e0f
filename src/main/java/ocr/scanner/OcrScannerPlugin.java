package ocr.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.content.res.AppCompatResources;

import app.license.Scanner;
import app.license.ScannerCapability;
import app.logging.LogManager;
import app.logging.Logger;
import app.preference.PreferenceFilter;
import app.scan.ui.ScanResultHandler;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.mlkitocrscanner.activity.OCRScannerActivity;
import com.milerio.android.mlkitocrscanner.activity.OCRSettingsActivity;
import com.milerio.android.scanwrapper.ScanException;

import java.util.EnumSet;
import java.util.Objects;

/**
 * Launches OCRScannerActivity with request code 49350 and turns its result into an OcrResultList.
 * Both places must use the same code.
 */
public class OcrScannerPlugin
        implements Scanner {

    public static final Logger log = LogManager.getLogger("mkocrs:OCRScanner");
    public ScanResultHandler listener;

    /**
     * {@inheritDoc}
     *
     * @return Returns fixed engine ID.
     */
    @Override
    public String getId() {
        return "mlkitocrscanner";
    }

    @Override
    public void prepare(Context cx, Object prepCtx) {
    }

    /**
     * {@inheritDoc}
     *
     * @return Always return true
     */
    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean requiresSetup() {
        return true;
    }

    @Override
    public void startScan(Context cx, Object extra, ScanResultHandler listener) {

        RegexMatchMode regExpMode = RegexMatchMode.NONE;
        String regExp = null;
        String repTemplate = "$0";

        // A null listener keeps the one from an earlier call. Only clearListener drops it.
        if (listener != null) {
            this.listener = listener;
        }

        /* Abort if no listener is available. */
        if (this.listener == null) {
            log.logNotice("ScanResultEventListener is null, aborting..");
            return;
        }

        // Retrieve scanner preferences
        SharedPreferences prefs = cx.getSharedPreferences(cx.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        String orientationValue = prefs.getString("mlkitocr_orientation", cx.getResources().getString(R.string.mlkitocr_default_orientation));
        // Integer.valueOf throws NumberFormatException on a non-numeric value; "90" gives 90. Both
        // values below come from non-null sources, so their null checks always pass.
        Objects.requireNonNull(orientationValue);
        Integer orientation = Integer.valueOf(orientationValue);
        Boolean isTorchAtStart = prefs.getBoolean("mlkitocr_torch_at_start", cx.getResources().getBoolean(R.bool.mlkitocr_default_torch_at_start));
        String newlineStr = NewlineConverter.convertNewline(prefs.getString("mlkitocr_newline_character", cx.getResources().getString(R.string.mlkitocr_default_newline_character)));

        Intent intent = new Intent(cx, OCRScannerActivity.class);
        Bundle parameters = new Bundle();
        if (orientation != null) {
            parameters.putInt("ORIENTATION", orientation);
        }
        if (isTorchAtStart != null) {
            parameters.putBoolean("ENABLE_TORCH", isTorchAtStart);
        }
        parameters.putString("NEWLINE_CHARACTER", newlineStr);
        // Always sends NONE, a null expression and the "$0" template, which stands for the whole
        // match.
        parameters.putSerializable("REGULAR_EXPRESSION_MATCH_MODE", regExpMode);
        parameters.putString("REGULAR_EXPRESSION_REPLACEMENT_TEMPLATE", repTemplate);
        parameters.putSerializable("REGULAR_EXPRESSION", regExp);

        // All parameters travel in one bundle under this key. cx must be an Activity because the
        // launch below casts it.
        intent.putExtra("com.milerio.android.mlkitocrscanner.PARAMETERS", parameters);
        ((Activity) cx).startActivityForResult(intent, 49350);
    }

    /**
     * {@inheritDoc}
     *
     * @return Returns the scanner description
     */
    @Override
    public String getDescription(Context cx) {
        return cx.getString(R.string.mlkitocr_generic_mlkit_ocr_scanner_description);
    }

    /**
     * {@inheritDoc}
     *
     * @param context
     * @return Always returns null
     */
    @Override
    public String getSummary(Context context) {
        return null;
    }

    /**
     * {@inheritDoc}
     *
     * @return Returns the scanner label.
     */
    @Override
    public String getLabel(Context cx) {
        return cx.getString(R.string.mlkitocr_generic_mlkit_ocr_scanner);
    }

    /**
     * {@inheritDoc}
     *
     * @return Returns {@link ScannerCapability#CAMERA}, {@link ScannerCapability#INTERNAL}
     * and {@link ScannerCapability#OCR}.
     */
    @Override
    public EnumSet<ScannerCapability> getCapabilities() {
        return EnumSet.of(ScannerCapability.CAMERA, ScannerCapability.INTERNAL, ScannerCapability.OCR);
    }

    /**
     * {@inheritDoc}
     *
     * @param requestCode Request code of the finished activity
     * @param resultCode  The result code to propagate back to the originating activity,
     *                    often RESULT_CANCELED or RESULT_OK
     * @param result      The data to propagate to the originating activity.
     * @return Returns true if requestCode is the request code of this scanner.
     * Returns <code>false</code> for all other codes.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent result) {


        String scanResult = null;
        // abort when no listener
        // OR this is the wrong scan engine..
        if (listener == null) {
            log.logFatal("No ScanResultEventListener is available", new Throwable());
            // Returns true for its own request code even when there is no listener to deliver the
            // result to.
            return (requestCode == 49350);
        } else {

            if (requestCode == 49350) {
                // RESULT_CANCELED is handled like RESULT_OK: text present means success, no text
                // aborts. Any other code reports a failure.
                if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                    if (result != null) {
                        scanResult = result.getStringExtra("SCAN_RESULT");
                    }
                    // Null when the result intent is null or has no SCAN_RESULT extra.
                    if (scanResult == null) {
                        listener.abortScan();
                    } else {
                        listener.onScanSuccess(
                                new OcrResultList(this, scanResult, result));
                    }
                } else {
                    listener.onScanFailed(new ScanException("Scanner returned no data"));
                }
                return true;
            }

            return false;
        }

    }

    /**
     * {@inheritDoc}
     *
     * @return Returns the ocr scanner icon
     */
    @Override
    public Drawable getIcon(Context cx) {
        return AppCompatResources.getDrawable(cx, R.drawable.ocr_scanner);
    }

    /**
     * Returns the settings activity intent.
     *
     * @param context {@link Context}
     * @return Settings activity intent
     */
    @Override
    public Intent getSettingsIntent(Context context) {
        return new Intent(context, OCRSettingsActivity.class);
    }

    /**
     * @return Returns the preference filter of this scanner's settings.
     */
    @Override
    public PreferenceFilter createSettingsView(Context context) {
        return new OcrSettings(context);
    }

    @Override
    public void clearListener () {
        // After this call, startScan without a listener aborts, and onActivityResult logs a fatal
        // error.
        this.listener = null;
    }

}
