package app.sendpolicy;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.milerio.android.barcodekbd.preference.EditRulePreference;

public class RuleSuggestionClickListener implements AdapterView.OnItemClickListener {
    public final EditRulePreference preference;
    public final RuleEntry[] entries;

    public RuleSuggestionClickListener(EditRulePreference preference, RuleEntry[] entries) {
        super();
        this.preference = preference;
        this.entries = entries;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes entries directly, so the suggestion list must show entries in the same
        // order.
        RuleEntry entry = entries[position];

        EditText field = preference.getEditText();
        if (field != null) {
            // Replace the current selection (or insert at the cursor) with the chosen text
            int selectionStart = Math.max(field.getSelectionStart(), 0);
            int selectionEnd = Math.max(field.getSelectionEnd(), 0);
            int start = Math.min(selectionStart, selectionEnd);
            int end = Math.max(selectionStart, selectionEnd);
            Editable text = field.getText();
            text.replace(start, end, entry.text, 0, entry.text.length());
        }

        // The dialog is dismissed even when there is no edit text, so helperDialog must be set
        // whenever this listener fires.
        preference.helperDialog.dismiss();
        preference.helperDialog = null;
    }
}
