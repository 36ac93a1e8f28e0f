/*
 * Opens a picker dialog of rule snippets for the text shortcut editor. The entries and entryValues
 * string arrays are paired index by index into RuleEntry items and shown in a list under a hint.
 * The created dialog is stored in the activity so ReplacementItemClickListener can insert the
 * chosen value and dismiss it.
 */
package app.scan.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.sendpolicy.RuleEntry;

import com.milerio.android.barcodekbd.activity.TextShortcutListActivity;
import com.milerio.android.barcodekbd.demo.R;

public class ReplacementHelperClickListener implements View.OnClickListener {
    public final TextShortcutListActivity activity;

    public ReplacementHelperClickListener(final TextShortcutListActivity textShortcutListActivity, NullTag listenerTag) {
        activity = textShortcutListActivity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(activity);
        builderDialog.setTitle(R.string.barcodekbd_data_modifier_rule_helper_dialog_title);
        Context appContext = activity.getApplicationContext();
        Resources appResources = appContext.getResources();
        String[] entries = appResources.getStringArray(R.array.barcodekbd_data_modifier_rule_helper_entries);
        Application app = activity.getApplication();
        Resources applicationResources = app.getResources();
        String[] entryValues = applicationResources.getStringArray(R.array.barcodekbd_data_modifier_rule_helper_entryValues);
        RuleEntry[] items = new RuleEntry[entries.length];
        // The loop reads entryValues at each index of entries, so the two resource arrays need the
        // same order and at least the same length.
        for (int i = 0; i < entries.length; i++) {
            items[i] = new RuleEntry(entries[i], entryValues[i]);
        }
        // ArrayAdapter renders each RuleEntry through its toString().
        ArrayAdapter arrayAdapter = new ArrayAdapter<Object>(
                activity.getApplicationContext(),
                R.layout.placeholder_textview,
                items);
        ListView listView = new ListView(activity.getApplicationContext());
        listView.setAdapter(arrayAdapter);
        TextView hint = new TextView(activity.getApplicationContext());
        hint.setText(R.string.barcodekbd_data_modifier_rule_helper_dialog_hint);
        hint.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), android.R.color.secondary_text_light));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts 24 dp to pixels using the display density; at density 2.0 this gives a 48 px
        // margin on each side.
        int marginPx = (int) (24f * activity.getApplication().getResources().getDisplayMetrics().density);
        params.setMargins(marginPx, marginPx, marginPx, marginPx);
        hint.setLayoutParams(params);
        LinearLayout linearLayout = new LinearLayout(activity.getApplicationContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(hint);
        linearLayout.addView(listView);
        builderDialog.setView(linearLayout);
        // The dialog is stored before the item listener is attached and before the dialog is
        // shown, because the item listener dismisses it through activity.dialog.
        activity.dialog = builderDialog.create();
        listView.setOnItemClickListener(new ReplacementItemClickListener(this, items));
        activity.dialog.show();
    }

}
