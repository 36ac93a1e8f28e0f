/*
 * Declares the NFC scanner preference fields for the LegacyPreferenceFilter base. Each PrefField
 * pairs a key built by NfcScannerKeys.nfcKey with a value type and a resource holding its default.
 * getName and getVersion identify this set, while defineFields and migrate do nothing.
 */
package app.nfc;

import android.content.Context;

import app.mlkit.plugin.NfcScannerKeys;
import app.preference.LegacyPreferenceFilter;
import app.preference.PrefField;
import app.preference.PropertiesCodec;
import app.preference.ResourcePreferences;
import app.preference.ValueType;

import com.milerio.android.barcodekbd.demo.R;

public class NfcScannerSettings extends LegacyPreferenceFilter {

    public NfcScannerSettings(Context context) {
        // There are seventeen fields: one vibrate setting, eleven NFC-V settings and five for
        // other tag types. Vibrate, data block start and data block length are STRING values, and
        // all the others are BOOLEAN. NfcVPreferenceFragment looks up the two data block keys by
        // the same nfcKey names, so a renamed key here must also change there. The data block
        // values are typed as strings even though their editor accepts only digits.
        super(context, new PrefField[]{
                new PrefField(NfcScannerKeys.nfcKey("NFC_VIBRATE"), ValueType.STRING, R.string.nfcscanner_default_nfc_vibrate),
                new PrefField(NfcScannerKeys.nfcKey("NFC_V_ENABLED"), ValueType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_enabled),
                new PrefField(NfcScannerKeys.nfcKey("NFC_V_CONFIRM_NEEDED"), ValueType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_confirm_needed),
                new PrefField(NfcScannerKeys.nfcKey("NFC_V_GROUP_HEX"), ValueType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_group_hex),
                new PrefField(NfcScannerKeys.nfcKey("NFC_V_REVERSE_UID"), ValueType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_reverse_uid),
                new PrefField(NfcScannerKeys.nfcKey("NFC_V_DATA_BLOCK_START"), ValueType.STRING, R.string.nfcscanner_default_nfc_v_data_block_start),
                new PrefField(NfcScannerKeys.nfcKey("NFC_V_DATA_BLOCK_LENGTH"), ValueType.STRING, R.string.nfcscanner_default_nfc_v_data_block_length),
                new PrefField(NfcScannerKeys.nfcKey("NFC_V_REVERSE_USER_DATA"), ValueType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_reverse_user_data),
                new PrefField(NfcScannerKeys.nfcKey("NFC_V_ADDRESS_FLAG"), ValueType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_address_flag),
                new PrefField(NfcScannerKeys.nfcKey("NFC_V_OPTION_FLAG"), ValueType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_option_flag),
                new PrefField(NfcScannerKeys.nfcKey("NFC_V_MULTI_BLOCK_READ"), ValueType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_multi_block_read),
                new PrefField(NfcScannerKeys.nfcKey("NFC_V_SEND_UID"), ValueType.BOOLEAN, R.bool.nfcscanner_default_nfc_v_send_uid),
                new PrefField(NfcScannerKeys.nfcKey("NFC_OTHER_ENABLED"), ValueType.BOOLEAN, R.bool.nfcscanner_default_nfc_other_enabled),
                new PrefField(NfcScannerKeys.nfcKey("NFC_OTHER_CONFIRM_NEEDED"), ValueType.BOOLEAN, R.bool.nfcscanner_default_nfc_other_confirm_needed),
                new PrefField(NfcScannerKeys.nfcKey("NFC_OTHER_GROUP_HEX"), ValueType.BOOLEAN, R.bool.nfcscanner_default_nfc_other_group_hex),
                new PrefField(NfcScannerKeys.nfcKey("NFC_OTHER_REVERSE_TAGID"), ValueType.BOOLEAN, R.bool.nfcscanner_default_nfc_other_reverse_tagid),
                new PrefField(NfcScannerKeys.nfcKey("NFC_OTHER_SEND_TAGID"), ValueType.BOOLEAN, R.bool.nfcscanner_default_nfc_other_send_tagid)});
    }

    /**
     * Adds nothing to the codec, because every field is supplied through the constructor.
     */
    @Override
    public void defineFields(PropertiesCodec codec) {
    }

    @Override
    public String getName() {
        return "nfcscanner";
    }

    @Override
    public int getVersion() {
        // migrate below does nothing for any version, so changing this number adds no conversion
        // step.
        return 1;
    }

    @Override
    public void migrate(int version, ResourcePreferences preferences) {
    }
}
