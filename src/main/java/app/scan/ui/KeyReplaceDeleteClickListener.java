/*
 * Asks for confirmation before deleting the key replacement at a fixed list index. The confirm
 * button is bound to a KeyReplaceDeleteListener that reads this object's activity, index and
 * dialog. The removal and the closing of the outer dialog therefore happen only after the user
 * confirms, and cancel just closes the prompt.
 */
package app.scan.ui;

import android.app.AlertDialog;
import android.view.View;

import com.milerio.android.barcodekbd.activity.KeyReplacementPreferencesActivity;
import com.milerio.android.barcodekbd.demo.R;

public class KeyReplaceDeleteClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final KeyReplacementPreferencesActivity activity;
    /**
     * Position in the activity's keyReplacements list, captured when the listener was created.
     */
    public final int index;

    public KeyReplaceDeleteClickListener(final KeyReplacementPreferencesActivity keyReplacementPreferencesActivity, final int index, final AlertDialog alertDialog) {
        activity = keyReplacementPreferencesActivity;
        this.index = index;
        dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(activity);
        deleteDialog.setTitle(R.string.barcodekbd_preferences_replacement_keys_dialog_delete_title);
        deleteDialog.setMessage(R.string.barcodekbd_preferences_replacement_keys_dialog_delete_message);
        deleteDialog.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_delete_confirm,
                new KeyReplaceDeleteListener(this));
        deleteDialog.setNegativeButton(R.string.barcodekbd_preferences_replacement_keys_dialog_cancel, null);
        deleteDialog.show();
    }
}
