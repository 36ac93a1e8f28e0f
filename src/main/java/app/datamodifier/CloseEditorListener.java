/*
 * View click handler that calls finish() on the DataModifierEditor. Unlike the dialog listeners,
 * it sets no result code before finishing.
 */
package app.datamodifier;

import android.view.View;

import com.milerio.android.barcodekbd.datamodifier.DataModifierEditor;

public class CloseEditorListener implements View.OnClickListener {
    public final DataModifierEditor editor;

    public CloseEditorListener(DataModifierEditor dataModifierEditor) {
        this.editor = dataModifierEditor;
    }

    public void onClick(View view) {
        this.editor.finish();
    }
}
