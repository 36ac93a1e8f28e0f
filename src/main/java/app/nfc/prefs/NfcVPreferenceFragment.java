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
        EditTextPreference editTextPreference = (EditTextPreference) findPreference(NfcScannerKeys.nfcKey("NFC_V_DATA_BLOCK_START"));
        // Despite its name, this holds the data block length preference.
        EditTextPreference startDataBlcokPref = (EditTextPreference) findPreference(NfcScannerKeys.nfcKey("NFC_V_DATA_BLOCK_LENGTH"));
        // Either key may be missing from the XML, so each is set up only when found. Both share
        // one updater but get separate summary strings.
        if (editTextPreference != null) {
            editTextPreference.setOnBindEditTextListener(summaryUpdater);
            editTextPreference.setSummaryProvider(new ResourceSummaryProvider(R.string.nfcscanner_preferences_nfc_v_dataBlockStart_summary));
        }
        if (startDataBlcokPref != null) {
            startDataBlcokPref.setOnBindEditTextListener(summaryUpdater);
            startDataBlcokPref.setSummaryProvider(new ResourceSummaryProvider(R.string.nfcscanner_preferences_nfc_v_dataBlockLength_summary));
        }
    }
}
