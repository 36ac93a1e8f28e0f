/*
 * Opens the edit dialog for one shortcut. The inflated input fields and keystroke checkbox are
 * stored in the activity's fields, where ReplacementItemClickListener finds them, and are
 * prefilled from the entry at this position. After the dialog is shown, the positive button is
 * wired to EditShortcutConfirmListener and the neutral button opens the rule helper picker.
 */
package app.scan.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import app.sendpolicy.ShortcutEntry;

import com.milerio.android.barcodekbd.demo.R;

public class TextShortcutEditClickListener implements View.OnClickListener {
    public final TextShortcutAdapter adapter;
    public final int position;

    public TextShortcutEditClickListener(final TextShortcutAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(adapter.activity);
        builderDialog.setTitle(R.string.barcodekbd_preferences_text_shortcuts_edit);
        final LayoutInflater inflater = adapter.activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_quicktext_add_edit, null);
        builderDialog.setView(dialogView);
        adapter.activity.textInput = (EditText) dialogView.findViewById(R.id.quicktextText);
        adapter.activity.titleInput = (EditText) dialogView.findViewById(R.id.quicktextReadableTitle);
        adapter.activity.keystrokeCheckBox = (CheckBox) dialogView.findViewById(R.id.quicktext_keystrokes);
        adapter.activity.keystrokeCheckBox.setOnCheckedChangeListener(new ShortcutKeystrokeCheckListener(this));
        final ShortcutEntry item = (ShortcutEntry) adapter.activity.adapter.getItem(position);
        if (item != null) {
            adapter.activity.textInput.setText(item.text);
            adapter.activity.titleInput.setText(item.name);
            // The checkbox text shows the on or off summary that matches the entry's keystroke
            // setting.
            adapter.activity.keystrokeCheckBox.setChecked(item.useKeystrokes);
            if (item.useKeystrokes) {
                adapter.activity.keystrokeCheckBox.setText(
                        adapter.activity.getString(R.string.barcodekbd_data_modifier_keystroke_summary_on));
            } else {
                adapter.activity.keystrokeCheckBox.setText(
                        adapter.activity.getString(R.string.barcodekbd_data_modifier_keystroke_summary_off));
            }
        }
        // Focusing the text field and putting the cursor at its end lets typing continue after the
        // existing text; when there is no entry, the index is 0.
        int index = adapter.activity.textInput.getText()
                .length();

        adapter.activity.textInput.requestFocus();
        adapter.activity.textInput.setSelection(index, index);
        builderDialog.setNegativeButton(R.string.barcodekbd_preferences_replacement_keys_dialog_cancel, null);
        // These null listeners are replaced after show(). A listener set directly on the button
        // does not dismiss the dialog on its own, so the dialog stays open unless the new listener
        // closes it.
        builderDialog.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_ok, null);
        builderDialog.setNeutralButton(R.string.barcodekbd_data_modifier_rule_helper_dialog_title, null);
        final AlertDialog alertDialog = builderDialog.create();
        Window window = alertDialog.getWindow();
        if (window != null) {
            // Keeps the soft keyboard visible and lets the window resize around it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // getButton returns the buttons only after show(), so the listeners are set
            // afterwards; showing and wiring both happen only when the dialog has a window.
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(new EditShortcutConfirmListener(this, item, alertDialog));
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                    .setOnClickListener(new ReplacementHelperClickListener(adapter.activity, null));
        }
    }
}
