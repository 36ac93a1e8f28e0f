/*
 * Reads NFC scanner preferences from the default SharedPreferences, falling back to defaults
 * stored as resources. Keys go through NfcScannerKeys.nfcKey, and getInstance lazily creates one
 * shared instance.
 */
package app.nfc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.mlkit.plugin.NfcScannerKeys;

import com.milerio.android.barcodekbd.demo.R;

public class NfcSettings {

    /**
     * The static instance keeps the first Context passed to getInstance for the life of the
     * process; later contexts are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    public static NfcSettings instance = null;

    /**
     * Not synchronized, so two threads calling it at once can each create an instance.
     */
    public static NfcSettings getInstance(Context context) {
        if (instance == null) {
            instance = new NfcSettings(context);
        }
        return instance;
    }

    public NfcSettings(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final Context context;

    public final SharedPreferences prefs;

    /**
     * Stored as text; an empty value falls back to the resource default, and text that is not an
     * integer makes parseInt throw NumberFormatException.
     */
    public int getVDataBlockLength() {
        final int defValue = Integer.parseInt(this.context.getString(R.string.nfcscanner_default_nfc_v_data_block_length));

        final String value = this.prefs.getString(NfcScannerKeys.nfcKey("NFC_V_DATA_BLOCK_LENGTH"), String.valueOf(defValue));

        if (TextUtils.isEmpty(value)) {
            return defValue;
        } else {
            return Integer.parseInt(value);
        }
    }

    public boolean isOtherConfirmNeeded() {
        return this.prefs.getBoolean(NfcScannerKeys.nfcKey("NFC_OTHER_CONFIRM_NEEDED"), this.context.getResources().getBoolean(R.bool.nfcscanner_default_nfc_other_confirm_needed));
    }

    public boolean isOtherEnabled() {
        return this.prefs.getBoolean(NfcScannerKeys.nfcKey("NFC_OTHER_ENABLED"), this.context.getResources().getBoolean(R.bool.nfcscanner_default_nfc_other_enabled));
    }

    public boolean isVConfirmNeeded() {
        return this.prefs.getBoolean(NfcScannerKeys.nfcKey("NFC_V_CONFIRM_NEEDED"), this.context.getResources().getBoolean(R.bool.nfcscanner_default_nfc_v_confirm_needed));
    }

    public boolean isVEnabled() {
        return this.prefs.getBoolean(NfcScannerKeys.nfcKey("NFC_V_ENABLED"), this.context.getResources().getBoolean(R.bool.nfcscanner_default_nfc_v_enabled));
    }
}
