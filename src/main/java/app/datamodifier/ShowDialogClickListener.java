/*
 * Dialog button handler that calls showDialog(2) on the list editor, whatever button was pressed.
 */
package app.datamodifier;

import android.content.DialogInterface;

import com.milerio.android.barcodekbd.datamodifier.DataModifierListEditor;

public class ShowDialogClickListener implements DialogInterface.OnClickListener {
    public final DataModifierListEditor editor;

    public ShowDialogClickListener(DataModifierListEditor dataModifierListEditor) {
        this.editor = dataModifierListEditor;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.editor.showDialog(2);
    }
}
