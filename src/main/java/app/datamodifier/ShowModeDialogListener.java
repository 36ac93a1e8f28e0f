/*
 * View click handler that picks the editor's dialog from its isNew flag: dialog 2 when isNew is
 * true, dialog 1 otherwise.
 */
package app.datamodifier;

import android.view.View;

import com.milerio.android.barcodekbd.datamodifier.DataModifierEditor;

public class ShowModeDialogListener implements View.OnClickListener {
    public final DataModifierEditor editor;

    public ShowModeDialogListener(DataModifierEditor dataModifierEditor) {
        this.editor = dataModifierEditor;
    }

    public void onClick(View view) {
        if (this.editor.isNew) {
            this.editor.showDialog(2);
        } else {
            this.editor.showDialog(1);
        }
    }
}
