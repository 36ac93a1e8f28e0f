/*
 * Confirms the add dialog for a key replacement. It builds a new entry from the typed key and the
 * chosen radio option. If an entry with the same key already exists, it shows an alert and adds
 * nothing. Otherwise it appends the entry to the activity's list, refreshes the list adapter and
 * closes the add dialog.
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

public class KeyReplaceAddClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final EditText textField;
    public final RadioButton radioButton;
    public final KeyReplacementPreferencesActivity activity;

    public KeyReplaceAddClickListener(final KeyReplacementPreferencesActivity activity, final RadioButton rb, final EditText et, final AlertDialog dlg) {
        this.activity = activity;
        this.radioButton = rb;
        this.textField = et;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View view) {
        // A checked radio button maps to position 1 of ReplacementType.values() and an unchecked
        // one to position 0, so this depends on the enum's declaration order. The labels set below
        // follow the same order.
        final int replacementTypeSelected = this.radioButton.isChecked() ? 1 : 0;
        final KeyReplace keyReplacement = new KeyReplace(this.textField.getText().toString(), ReplacementType.values()[replacementTypeSelected]);
        keyReplacement.setReplacementTypeLabels(new String[]{this.activity.getString(R.string.barcodekbd_preferences_replacement_keys_replacement_type_add_to_context_menu), this.activity.getString(R.string.barcodekbd_preferences_replacement_keys_replacement_type_replace)});
        boolean foundDuplicate = false;
        // The scan does not stop at the first match; any existing entry whose key equals the new
        // one marks a duplicate.
        for (int i = 0; i < this.activity.keyReplacements.size(); i++) {
            if (this.activity.keyReplacements.get(i).getKey().equals(keyReplacement.getKey())) {
                foundDuplicate = true;
            }
        }
        if (foundDuplicate) {
            final AlertDialog.Builder createDuplicate = new AlertDialog.Builder(this.activity);
            createDuplicate.setTitle(R.string.barcodekbd_preferences_replacement_keys_multiple_entries_dialog_title).setMessage(R.string.barcodekbd_preferences_replacement_keys_multiple_entries_dialog_message).setPositiveButton(android.R.string.ok, null).show();
            // Returning here leaves the add dialog open so the key can be changed.
            return;
        }
        this.activity.keyReplacements.add(keyReplacement);
        this.activity.arrayAdapter.notifyDataSetChanged();
        this.dialog.dismiss();
    }
}
