/*
 * Presents one external app activity that answers the ZXing scan intent as a Scanner. startScan
 * keeps the result handler and launches that activity for result with this scanner's request code.
 * The host activity must pass its onActivityResult call here, where the reply becomes a success,
 * abort or failure callback. The handler stays set across scans until clearListener. Label and
 * icon are read from the ResolveInfo through the PackageManager.
 */
package app.scan.zxing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import app.logging.LogManager;
import app.logging.Logger;
import app.preference.PreferenceFilter;
import app.license.Scanner;
import app.license.ScannerCapability;
import app.scan.ui.ScanResultHandler;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.scanwrapper.ScanException;

import java.util.EnumSet;

public class ZxingScanner implements Scanner {
    public static final Logger LOG = LogManager.getLogger("swrp:GenZXingAppScanner");
   public final PackageManager packageManager;
   public final ResolveInfo resolveInfo;
    /**
     * Marks replies meant for this scanner in onActivityResult; scanners served by one host
     * activity need different codes to tell their replies apart.
     */
    public final int requestCode;
    public ScanResultHandler listener;


    public ZxingScanner(PackageManager packageManager, ResolveInfo resolveInfo, String scanAction,
                        Integer requestCode) {
        this.packageManager = packageManager;
        this.resolveInfo = resolveInfo;
        // A null requestCode throws NullPointerException on unboxing.
        this.requestCode = requestCode.intValue();
    }



    @Override
    public String getId() {
        return this.resolveInfo.activityInfo.packageName + "@" + this.resolveInfo.activityInfo.name;
    }

    @Override
    public boolean isSelectable() {
            return true;
    }
    @Override
    public void startScan(Context context, Object listener, ScanResultHandler scanResultHandler) {
        // A null handler keeps the one from an earlier scan, so repeat scans may pass null.
        if (scanResultHandler != null) {
            this.listener = scanResultHandler;
        }
        if (this.listener == null) {
            LOG.logDebug("ScanResultEventListener is null, aborting..");
            return;
        }
        ComponentName component;
        // Naming the exact component sends the intent only to this app, not to other apps handling
        // the same action.
        component = new ComponentName(this.resolveInfo.activityInfo.packageName, this.resolveInfo.activityInfo.name);
        Intent startScan = new Intent("com.google.zxing.client.android.SCAN");
        startScan.setComponent(component);
        ((Activity) context).startActivityForResult(startScan, this.requestCode);
    }

    @Override
    public String getDescription(Context context) {
        return context.getString(R.string.scanwrapper_genericzxingappscanner_description);
    }

    public String getLabel(Context context) {
        return this.resolveInfo.loadLabel(this.packageManager).toString();
    }

    @Override
    public EnumSet getCapabilities() {
        // An external app that reads barcodes: EXTERNAL or BARCODE filters match it, while CAMERA
        // or OCR filters exclude it.
        return EnumSet.of(ScannerCapability.EXTERNAL, ScannerCapability.BARCODE);
    }

    public String getSummary(Context context) {
        return context.getString(R.string.scanwrapper_genericzxingappscanner_description);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Without a handler the reply is still claimed when the code matches, but it is only
        // logged and dropped.
        if (this.listener == null) {
            LOG.logFatal("No ScanResultEventListener is available", new Throwable());
            return requestCode == this.requestCode;
        } else if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && intent != null && intent.getStringExtra("SCAN_RESULT") != null) {
            this.listener.onScanSuccess(new ZxingResultList(this, intent));
            return true;
        } else if (requestCode == this.requestCode && resultCode == Activity.RESULT_CANCELED) {
            this.listener.abortScan();
            return true;
        } else if (requestCode != this.requestCode) {
            return false;
        } else {
            // Reached for the matching code with RESULT_OK but no text, or with any other result
            // code such as RESULT_FIRST_USER.
            this.listener.onScanFailed(new ScanException("Scanner returned no data"));
            return true;
        }
    }


    @Override
    public Drawable getIcon(Context context) {
        return this.resolveInfo.loadIcon(this.packageManager);
    }

    @Override
    public Intent getSettingsIntent(Context context) {
        // This scanner has no settings screen, so callers get null.
        return null;
    }

    @Override
    public void clearListener() {
        this.listener = null;
    }

    @Override
    public void prepare(Context context, Object listener) {

    }

    public boolean requiresSetup() {
        return false;
    }

    @Override
    public PreferenceFilter createSettingsView(Context context) {
        return null;
    }

}
