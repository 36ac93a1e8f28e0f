/*
 * Dialog button handler that sets result code 1 on the DataModifierEditor and finishes it,
 * whichever button was pressed.
 */
package app.datamodifier;

import android.content.DialogInterface;

import com.milerio.android.barcodekbd.datamodifier.DataModifierEditor;

public class EditorConfirmListener implements DialogInterface.OnClickListener {
    public final DataModifierEditor editor;

    public EditorConfirmListener(DataModifierEditor dataModifierEditor) {
        this.editor = dataModifierEditor;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.editor.setResult(1);
        this.editor.finish();
    }
}
