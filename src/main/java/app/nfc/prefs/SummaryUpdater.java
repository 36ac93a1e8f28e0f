package app.nfc.prefs;

import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

/**
 * One instance is shared by both data block preferences in NfcVPreferenceFragment. Both values are
 * parsed with Integer.parseInt, so the editor takes digits only.
 */
public class SummaryUpdater implements EditTextPreference.OnBindEditTextListener {

    public SummaryUpdater(NfcVPreferenceFragment fragment) {
    }

    @Override
    public void onBindEditText(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
