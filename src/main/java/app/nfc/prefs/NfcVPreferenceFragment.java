package app.nfc.prefs;

import android.os.Bundle;

import androidx.preference.EditTextPreference;

import app.mlkit.plugin.NfcScannerKeys;
import app.nfc.ResourceSummaryProvider;

import b.u.f0;

import com.milerio.android.barcodekbd.demo.R;

public class NfcVPreferenceFragment extends f0 {
    @Override
    public void w0(Bundle bundle, String rootKey) {
        y0(R.xml.nfcscanner_nfc_v_preferences, rootKey);
        SummaryUpdater summaryUpdater = new SummaryUpdater(this);
        EditTextPreference editTextPreference = (EditTextPreference) b(NfcScannerKeys.nfcKey("NFC_V_DATA_BLOCK_START"));
        // Despite its name, this holds the data block length preference.
        EditTextPreference startDataBlcokPref = (EditTextPreference) b(NfcScannerKeys.nfcKey("NFC_V_DATA_BLOCK_LENGTH"));
        // Either key may be missing from the XML, so each is set up only when found. Both share
        // one updater but get separate summary strings.
        if (editTextPreference != null) {
            editTextPreference.W = summaryUpdater;
            editTextPreference.N = new ResourceSummaryProvider(R.string.nfcscanner_preferences_nfc_v_dataBlockStart_summary);
            editTextPreference.t();
        }
        if (startDataBlcokPref != null) {
            startDataBlcokPref.W = summaryUpdater;
            startDataBlcokPref.N = new ResourceSummaryProvider(R.string.nfcscanner_preferences_nfc_v_dataBlockLength_summary);
            startDataBlcokPref.t();
        }
    }
}
