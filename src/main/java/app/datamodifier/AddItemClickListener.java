/*
 * Click handler for adding an item: it clears the list editor's selected preference and then opens
 * the editor, so the editor starts with no selection.
 */
package app.datamodifier;

import android.view.View;

import com.milerio.android.barcodekbd.datamodifier.DataModifierListEditor;

public class AddItemClickListener implements View.OnClickListener {
    public final DataModifierListEditor editor;

    public AddItemClickListener(DataModifierListEditor dataModifierListEditor) {
        this.editor = dataModifierListEditor;
    }

    public void onClick(View view) {
        this.editor.selected = null;
        DataModifierListEditor.openEditor(this.editor);
    }
}
