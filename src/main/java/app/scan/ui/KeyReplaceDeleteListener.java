/*
 * Runs when a delete is confirmed: removes the entry at the owner's index, refreshes the list
 * adapter and closes the owner's outer dialog, not just the confirmation prompt.
 */
package app.scan.ui;

import android.content.DialogInterface;

public class KeyReplaceDeleteListener implements DialogInterface.OnClickListener {
    public final KeyReplaceDeleteClickListener owner;
    public KeyReplaceDeleteListener(final KeyReplaceDeleteClickListener keyReplaceDeleteClickListener) {
        owner = keyReplaceDeleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        owner.activity.keyReplacements.remove(owner.index);
        owner.activity.arrayAdapter.notifyDataSetChanged();
        owner.dialog.dismiss();
    }
}
