/*
 * Builds the NFC-V settings screen from XML. The data block start and length entries share one
 * SummaryUpdater, which gives them a digits-only editor, and each gets a summary provider built
 * from its own string resource. Their keys come from NfcScannerKeys.nfcKey with the same names
 * NfcScannerSettings registers. If an entry is missing from the XML, findPreference returns null
 * and that entry is left unconfigured.
 */
package app.nfc.prefs;

import android.os.Bundle;

import androidx.preference.EditTextPreference;

import app.mlkit.plugin.NfcScannerKeys;
import app.nfc.ResourceSummaryProvider;

import androidx.preference.PreferenceFragmentCompat;

import com.milerio.android.barcodekbd.demo.R;

public class NfcVPreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.nfcscanner_nfc_v_preferences, rootKey);
        SummaryUpdater summaryUpdater = new SummaryUpdater(this);
        EditTextPreference blockStartPref = findPreference(NfcScannerKeys.nfcKey("NFC_V_DATA_BLOCK_START"));
        EditTextPreference blockLengthPref = findPreference(NfcScannerKeys.nfcKey("NFC_V_DATA_BLOCK_LENGTH"));
        if (blockStartPref != null) {
            blockStartPref.setOnBindEditTextListener(summaryUpdater);
            blockStartPref.setSummaryProvider(new ResourceSummaryProvider(R.string.nfcscanner_preferences_nfc_v_dataBlockStart_summary));
        }
        if (blockLengthPref != null) {
            blockLengthPref.setOnBindEditTextListener(summaryUpdater);
            blockLengthPref.setSummaryProvider(new ResourceSummaryProvider(R.string.nfcscanner_preferences_nfc_v_dataBlockLength_summary));
        }
    }
}
