/*
 * Builds the root NFC settings screen from XML. For the NFC-V entry and the other-tags entry, it
 * shows an enabled or disabled summary read from NfcSettings and attaches a click listener that
 * opens the matching settings activity. Each summary reflects the setting at the moment
 * onCreatePreferences runs.
 */
package app.nfc.prefs;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;

import app.nfc.NfcSettings;

import androidx.preference.PreferenceFragmentCompat;

import com.milerio.android.barcodekbd.demo.R;

public class NfcRootPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {

        setPreferencesFromResource(R.xml.nfcscanner_root_preferences, rootKey);
        Context context = getContext();
        // With no context, neither entry gets a summary or a listener.
        if (context != null) {
            Preference nfcVPreferences = findPreference("nfcscanner_nfc_v_preferences");
            // A key missing from the XML makes findPreference return null, and that entry is
            // skipped.
            if (nfcVPreferences != null) {
                // Starts from the disabled text and switches only when isVEnabled returns true.
                int enableText = R.string.nfcscanner_generics_disabled;
                if (NfcSettings.getInstance(context.getApplicationContext()).isVEnabled()) {
                    enableText = R.string.nfcscanner_generics_enabled;
                }
                nfcVPreferences.setSummary(nfcVPreferences.getContext().getString(enableText));
                nfcVPreferences.setOnPreferenceClickListener(new NfcVClickListener(this));
            }
            Preference nfcOthersPreference = findPreference("nfcscanner_nfc_other_preferences");
            if (nfcOthersPreference != null) {
                // The same default-to-disabled pattern, this time driven by isOtherEnabled.
                int enableText = R.string.nfcscanner_generics_disabled;
                if (NfcSettings.getInstance(context.getApplicationContext()).isOtherEnabled()) {
                    enableText = R.string.nfcscanner_generics_enabled;
                }
                nfcOthersPreference.setSummary(nfcOthersPreference.getContext().getString(enableText));
                nfcOthersPreference.setOnPreferenceClickListener(new NfcOthersClickListener(this));
            }
        }
    }

}
