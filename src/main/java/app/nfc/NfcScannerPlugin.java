/*
 * Offers the NFC reader as a selectable internal Scanner. startScan launches NFCReaderActivity for
 * a result with request code 49600, and onActivityResult turns the returned tag and user-data
 * extras into a ScanResult handed to the stored ScanResultHandler. The handler stays stored until
 * clearListener, so a later startScan with null reuses it, and with none stored no activity is
 * started.
 */
package app.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import app.license.ScanFormat;
import app.license.ScanResult;
import app.license.Scanner;
import app.license.ScannerCapability;
import app.license.TextValue;
import app.logging.LogManager;
import app.logging.Logger;
import app.preference.PreferenceFilter;
import app.scan.ui.ScanResultHandler;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.nfcscanner.activity.NFCReaderActivity;
import com.milerio.android.nfcscanner.activity.NFCScannerSettingsActivity;
import com.milerio.android.scanwrapper.ScanException;

import java.util.EnumSet;

public class NfcScannerPlugin implements Scanner {

    public static final Logger LOG = LogManager.getLogger("nfcs:NFCScanner");
    /**
     * Kept across scans; replaced only by a non-null handler in startScan and cleared by
     * clearListener.
     */
    public ScanResultHandler listener;

    
    @Override
    public String getId() {
        return "nfcscanner";
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void prepare(Context ctx, Object scanMode) {
    }

    @Override
    public void startScan(Context ctx, Object scanMode, ScanResultHandler handler) {
        // A null handler keeps the previous listener rather than clearing it.
        if(handler != null){
            listener = handler;
        }
        if(listener == null){
            LOG.logNotice("ScanResultEventListener is null, aborting..");
            return;
        }
        // ctx must be an Activity, since it is cast to start the activity for a result; any other
        // Context throws ClassCastException.
        Intent intent = new Intent(ctx, NFCReaderActivity.class);
        ((Activity) ctx).startActivityForResult(intent,49600);
    }

    @Override
    public boolean requiresSetup() {
        return true;
    }

    @Override
    public String getDescription(Context ctx) {
        return ctx.getString(R.string.nfcscanner_generics_nfc_scanner_description);
    }

    @Override
    public Drawable getIcon(Context ctx) {
         return AppCompatResources.getDrawable(ctx, R.drawable.bulb_lit);
    }

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.nfcscanner_generics_nfc_scanner);
    }

    @Override
    public Intent getSettingsIntent(Context ctx) {
        return new Intent(ctx, NFCScannerSettingsActivity.class);
    }

    @Override
    public String getSummary(Context ctx) {
        return null;
    }

    @Override
    public void clearListener() {
        listener = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Without a listener the result is logged and reported as handled only when it carries
        // this plugin's request code.
        if (listener == null) {
            LOG.logFatal("No ScanResultEventListener is available", new Throwable());
            return requestCode == 49600;
        }

        // Success needs both the tag and the user-data extras.
        if (requestCode == 49600
                && resultCode == Activity.RESULT_OK
                && intent != null
                && intent.hasExtra("SCAN_RESULT_TAG")
                && intent.hasExtra("SCAN_RESULT_USERDATA")
                ) {
            // The tag becomes the scan value and the user data its extraData, both as text.
            String tag = intent.getStringExtra("SCAN_RESULT_TAG");

            String userData = intent.getStringExtra("SCAN_RESULT_USERDATA");

            ScanResult scanResult = new ScanResult(new TextValue(tag), ScanFormat.FORMAT_NFC);
            scanResult.extraData = new TextValue(userData);
            listener.onScanSuccess(new ScanResultList(this,scanResult));
        }else if(requestCode == 49600 && resultCode==Activity.RESULT_OK){
            listener.abortScan();
        }else{
            // Results for other request codes are left to other handlers by returning false; any
            // other result code for this plugin is reported as failed.
            if(requestCode != 49600){
                return false;
            }
            listener.onScanFailed(new ScanException("Scanner returned no data"));
        }
        return true;
    }

    @Override
    public PreferenceFilter createSettingsView(Context ctx) {
        return new NfcScannerSettings(ctx);
    }

    @Override
    public EnumSet getCapabilities() {
        return EnumSet.of(ScannerCapability.INTERNAL,ScannerCapability.NFC);
    }
}
