/*
 * Inserts the chosen rule snippet into whichever shortcut input field has focus, checking the
 * title field first. It then closes the helper dialog and clears the activity's reference to it.
 */
package app.scan.ui;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

import app.sendpolicy.RuleEntry;

public class ReplacementItemClickListener implements AdapterView.OnItemClickListener {

    public final ReplacementHelperClickListener owner;
    public final RuleEntry[] items;

    public ReplacementItemClickListener(final ReplacementHelperClickListener replacementHelperClickListener, final RuleEntry[] items) {
        owner = replacementHelperClickListener;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        RuleEntry selectedItem = items[position];
        if (owner.activity.titleInput.isFocused()) {
            // The snippet goes in at the cursor and the cursor moves to its end. For "abc" with
            // the cursor at 1 and the snippet "XY", the text becomes "aXYbc" and the cursor sits
            // at 3.
            int start = owner.activity.titleInput.getSelectionStart();
            Editable text = owner.activity.titleInput.getText();
            text.insert(start, selectedItem.text);
            int inserted = start + selectedItem.text.length();
            owner.activity.titleInput.setText(text);
            owner.activity.titleInput.setSelection(inserted, inserted);
        } else if (owner.activity.textInput.isFocused()) {
            int start = owner.activity.textInput.getSelectionStart();
            Editable text = owner.activity.textInput.getText();
            text.insert(start, selectedItem.text);
            int inserted = start + selectedItem.text.length();
            owner.activity.textInput.setText(text);
            owner.activity.textInput.setSelection(inserted, inserted);
        }

        // The dialog is dismissed even when neither field has focus and nothing was inserted.
        if (owner.activity.dialog != null) {
            owner.activity.dialog.dismiss();
        }
        owner.activity.dialog = null;
    }

}
