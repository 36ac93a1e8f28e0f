/*
 * A list that starts with the single given result, also kept in scanResult; the plugin argument is
 * not stored.
 */
package app.nfc;

import app.license.ScanResult;

import java.util.ArrayList;

public class ScanResultList extends ArrayList<ScanResult> {
    
    public final ScanResult scanResult;

    public ScanResultList(NfcScannerPlugin nfcScannerPlugin, ScanResult result) {
        scanResult = result;
        add(scanResult);
    }
}
