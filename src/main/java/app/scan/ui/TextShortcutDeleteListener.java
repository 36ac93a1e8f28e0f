/*
 * When a delete is confirmed, removes the entry at the owner's position from the activity's
 * shortcuts list and tells the activity's adapter to redraw. No dialog is dismissed here.
 */
package app.scan.ui;

import android.content.DialogInterface;

public class TextShortcutDeleteListener implements DialogInterface.OnClickListener {
    public final TextShortcutDeleteClickListener owner;
    public TextShortcutDeleteListener(final TextShortcutDeleteClickListener textShortcutDeleteClickListener) {
        owner = textShortcutDeleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        owner.adapter.activity.shortcuts.remove(owner.position);
        owner.adapter.activity.adapter.notifyDataSetChanged();
    }

}
