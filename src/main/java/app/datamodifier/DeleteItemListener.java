/*
 * Dialog button handler that removes the selected preference's item from the list editor's
 * DataModifierList and then saves the list. It does nothing when no preference is selected.
 */
package app.datamodifier;

import android.content.DialogInterface;

import com.milerio.android.barcodekbd.datamodifier.DataModifierListEditor;

public class DeleteItemListener implements DialogInterface.OnClickListener {
    public final DataModifierListEditor editor;

    public DeleteItemListener(DataModifierListEditor dataModifierListEditor) {
        this.editor = dataModifierListEditor;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (this.editor.selected != null) {
            this.editor.dataModifiers.removeItem(this.editor.selected.item);
            this.editor.dataModifiers.save();
        }
    }
}
