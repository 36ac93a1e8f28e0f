/*
 * Limits an EditText to one character by replacing any longer text with its final character and
 * placing the cursor after it.
 */
package app.scan.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.support.StringUtils;

import com.milerio.android.barcodekbd.activity.KeyReplacementPreferencesActivity;

public class SingleCharWatcher implements TextWatcher {

    public final EditText textField;

    public SingleCharWatcher(final KeyReplacementPreferencesActivity activity, EditText editText) {
        this.textField = editText;
    }

    // Keeps only the last entered character.
    @Override
    public void afterTextChanged(Editable editable) {
        // The rewrite calls this method again with length 1, which this check lets through, so it
        // does not loop. Typing "b" after "a" at the end turns "ab" into "b".
        if (editable.length() > 1) {
            final char lastEnteredChar = editable.charAt(editable.length() - 1);
            this.textField.setText(StringUtils.newBuilder("").append(lastEnteredChar).toString());
            this.textField.setSelection(1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
