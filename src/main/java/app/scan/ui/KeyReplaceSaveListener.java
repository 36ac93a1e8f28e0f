/*
 * Confirms the edit dialog for an existing key replacement. An empty key shows an alert, and a key
 * already used by another entry shows the duplicate alert; in both cases the edit dialog stays
 * open. Otherwise the entry at the stored index is updated in place, the adapter redraws and the
 * dialog closes.
 */
package app.scan.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.inputmethod.milerio.preferences.KeyReplace;
import com.android.inputmethod.milerio.preferences.ReplacementType;
import com.milerio.android.barcodekbd.activity.KeyReplacementPreferencesActivity;
import com.milerio.android.barcodekbd.demo.R;

public class KeyReplaceSaveListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final EditText textField;
    public final RadioButton radioButton;
    public final KeyReplacementPreferencesActivity activity;
    public final int index;

    public KeyReplaceSaveListener(final KeyReplacementPreferencesActivity activity, final RadioButton rb, final EditText et, final int i, final AlertDialog dlg) {
        this.activity = activity;
        this.radioButton = rb;
        this.textField = et;
        this.index = i;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View view) {
        // Checked maps to ReplacementType.values()[1] and unchecked to [0], the same mapping the
        // add dialog uses.
        final int replacementTypeSelected = this.radioButton.isChecked() ? 1 : 0;
        String keyValue = this.textField.getText().toString();
        if (keyValue.length() == 0) {
            AlertDialog.Builder createNoName = new AlertDialog.Builder(this.activity);
            createNoName.setTitle(R.string.barcodekbd_preferences_replacement_keys_empty_dialog_title);
            createNoName.setMessage(R.string.barcodekbd_preferences_replacement_keys_empty_dialog_message);
            createNoName.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_ok, null);
            createNoName.show();
        } else {
            final KeyReplace keyReplacement = this.activity.keyReplacements.get(this.index);
            boolean duplicateDetected = false;
            for (int j = 0; j < this.activity.keyReplacements.size(); j++) {
                // Skipping the entry's own index lets an unchanged key be saved. With keys ["a",
                // "b"] and index 0, saving "a" passes while saving "b" is rejected.
                if (j != this.index && this.activity.keyReplacements.get(j).getKey().equals(keyValue)) {
                    duplicateDetected = true;
                }
            }
            if (duplicateDetected) {
                final AlertDialog.Builder createDuplicate = new AlertDialog.Builder(this.activity);
                createDuplicate.setTitle(R.string.barcodekbd_preferences_replacement_keys_multiple_entries_dialog_title).setMessage(R.string.barcodekbd_preferences_replacement_keys_multiple_entries_dialog_message).setPositiveButton(android.R.string.ok, null).show();
            } else {
                // The entry is changed rather than replaced, so the list keeps the same object at
                // this index.
                keyReplacement.setKey(keyValue);
                keyReplacement.setReplacementType(ReplacementType.values()[replacementTypeSelected]);
                this.activity.arrayAdapter.notifyDataSetChanged();
                this.dialog.dismiss();
            }
        }
    }
}
