/*
 * Asks for confirmation before deleting the shortcut at a fixed position. The confirm button runs
 * a TextShortcutDeleteListener built from this object, which reads its adapter and position, and
 * cancel just closes the prompt.
 */
package app.scan.ui;

import android.app.AlertDialog;
import android.view.View;

import com.milerio.android.barcodekbd.demo.R;

public class TextShortcutDeleteClickListener implements View.OnClickListener {
    /**
     * Row position captured when the row was bound; after confirmation it is the list index that
     * gets removed.
     */
    public final int position;
    public final TextShortcutAdapter adapter;

    public TextShortcutDeleteClickListener(final TextShortcutAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(adapter.activity);
        builderDialog.setTitle(R.string.barcodekbd_preferences_text_shortcuts_dialog_delete_title);
        builderDialog.setMessage(R.string.barcodekbd_preferences_text_shortcuts_dialog_delete_message);
        builderDialog.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_delete_confirm,
                new TextShortcutDeleteListener(this));
        builderDialog.setNegativeButton(R.string.barcodekbd_preferences_replacement_keys_dialog_cancel, null);
        builderDialog.show();
    }
}
