/*
 * Keeps scanners in a map keyed by id behind a lazily created shared instance and answers lookups
 * on it. getScanners keeps only scanners whose capability set contains every requested capability.
 * findDefaultScanner first tries the id named by a string resource, then falls back to the first
 * matching scanner in map iteration order.
 */
package app.license;

import android.content.Context;

import com.milerio.android.barcodekbd.demo.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public class ScannerRegistry {
    public static ScannerRegistry instance;


    /**
     * Maps scanner id strings to Scanner objects, as getScanner looks them up.
     */
    public final HashMap scanners = new HashMap();

    public static ScannerRegistry getInstance() {
        if (instance == null) {
            instance = new ScannerRegistry();
        }
        return instance;
    }

    public ArrayList getAll() {
        return getScanners(null);
    }

    public ArrayList getScanners(EnumSet filter) {
        // Filtering works on this copy, so removing entries never touches the map.
        ArrayList scannerList = new ArrayList(scanners.values());
        if (filter == null) {
            return scannerList;
        }
        Iterator iterator = scannerList.iterator();
        while (iterator.hasNext()) {
            // Example: a scanner with {EXTERNAL, BARCODE} passes the filter {BARCODE} but not
            // {BARCODE, CAMERA}.
            if (!((Scanner) iterator.next()).getCapabilities().containsAll(filter)) {
                iterator.remove();
            }
        }
        return scannerList;
    }

    public Scanner getDefaultScanner(Context context) {
        return findDefaultScanner(context, null);
    }

    public Scanner findDefaultScanner(Context context, EnumSet filter) {
        Scanner result = null;
        if (context != null) {
            Scanner defaultScanner = getScanner(context.getString(R.string.scanwrapper_default_scanner));
            // The configured default is dropped when it lacks a requested capability; an id not in
            // the map also yields null here.
            result = (defaultScanner == null || filter == null || defaultScanner.getCapabilities().containsAll(filter)) ? defaultScanner : null;
        }
        if (result == null && !getAll().isEmpty()) {
            // HashMap iteration order is unspecified, so which matching scanner is returned is not
            // fixed.
            Iterator iterator = getAll().iterator();
            while (iterator.hasNext()) {
                Scanner scanner = (Scanner) iterator.next();
                if (filter == null || scanner.getCapabilities().containsAll(filter)) {
                    return scanner;
                }
            }
        }
        // Null when the map is empty or no scanner matches the filter.
        return result;
    }

    public Scanner getScanner(String id) {
        return (Scanner) this.scanners.get(id);
    }
}
