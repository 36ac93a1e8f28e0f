package app.nfc.prefs;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.milerio.android.barcodekbd.demo.R;

public class NfcOthersPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Hands only the others preference XML and rootKey to setPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.nfcscanner_nfc_others_preferences, rootKey);
    }
}
