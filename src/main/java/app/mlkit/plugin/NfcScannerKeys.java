/*
 * Builds NFC scanner setting keys by joining "nfcscanner_" and a key through StringUtils.concat.
 */
package app.mlkit.plugin;

import app.support.StringUtils;

public final class NfcScannerKeys {

    public static String nfcKey(String key) {
        return StringUtils.concat("nfcscanner_", key);
    }
}
