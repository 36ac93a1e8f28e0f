package app.mlkit.scanner.ui.demo;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.milerio.android.barcodekbd.demo.R;

/**
 * The ML Kit barcode scanner's settings, stored in the default shared preferences where
 * MlkitScannerPlugin reads them.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.mlkit_root_preferences, rootKey);
    }
}
