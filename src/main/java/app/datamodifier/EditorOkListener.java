/*
 * Dialog button handler that sets result code 1 and finishes the DataModifierEditor; the dialog
 * and button arguments are not read.
 */
package app.datamodifier;

import android.content.DialogInterface;

import com.milerio.android.barcodekbd.datamodifier.DataModifierEditor;

public class EditorOkListener implements DialogInterface.OnClickListener {
    public final DataModifierEditor editor;

    public EditorOkListener(DataModifierEditor dataModifierEditor) {
        this.editor = dataModifierEditor;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.editor.setResult(1);
        this.editor.finish();
    }
}
