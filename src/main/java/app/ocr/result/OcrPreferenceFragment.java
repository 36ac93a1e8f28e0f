package app.ocr.result;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.milerio.android.barcodekbd.demo.R;

public class OcrPreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // Passes the root preference XML and the incoming key string through.
        this.setPreferencesFromResource(R.xml.mlkitocr_root_preferences, rootKey);
    }
}
