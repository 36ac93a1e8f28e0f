/*
 * Edits the list of text shortcuts kept in the camera configuration. onResume reloads the adapter
 * from getQuickTexts, and the add button is wired to AddShortcutClickListener. onPause serializes
 * the adapter's items back to preferences, so edits are persisted only when the activity pauses.
 * validateRule parses a rule with KeySimulator, shows a toast for each failure result, and returns
 * true only when the rule is valid.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.sendpolicy.BarcodeKbdPreference;
import app.sendpolicy.ShortcutEntry;
import app.scan.ui.AddShortcutClickListener;
import app.scan.ui.TextShortcutAdapter;
import app.keyinput.KeySimulator;
import app.logging.Logger;
import app.logging.LogManager;
import app.password.setup.CameraConfiguration;

import com.milerio.android.barcodekbd.demo.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is used to handle text shortcuts.
 */
public class TextShortcutListActivity extends ListActivity {
    public static Logger logger = LogManager.getLogger("ACME TextShortcutListActivity");
    
    public CameraConfiguration settings;
    /**
     * Initial backing list given to the adapter; onResume refills it through the adapter's clear
     * and addAll.
     */
    public ArrayList shortcuts;
    public TextShortcutAdapter adapter;
    public EditText textInput;
    public CheckBox keystrokeCheckBox;
    public EditText titleInput;
    public Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_shortcut_list_activity);

        // Shared configuration singleton; onResume reads through it and onPause writes through it.
        settings = CameraConfiguration.getInstance();

        shortcuts = new ArrayList();
        adapter = new TextShortcutAdapter(this, this, R.layout.text_shortcut_list_item, shortcuts);

        final Button addNewShortcut = (Button) super.findViewById(R.id.text_shortcut_add_button);
        addNewShortcut.setOnClickListener(new AddShortcutClickListener(this));

        setListAdapter(adapter);
    }

    /**
     * Rewrites the whole shortcut list as a JSON array of {msg, name, keystroke} under
     * KEY_TEXT_SHORTCUTS, replacing the stored value. The enabled (standard) entry is stored by its
     * list position: the third entry gives setSelectedQuickTextIndex(2).
     */
    @Override
    public void onPause() {
        super.onPause();
        // Write back the current shortcut configuration information.
        JSONArray array = new JSONArray();
        int index = 0;
        // index counts every entry, standard or not, so it always equals the entry's list
        // position.
        for (ShortcutEntry entry : adapter.items) {
            // If several entries are flagged standard, the last one's index is the one left
            // stored; if none is flagged, the selected index is left unchanged.
            if (entry.standard) {
                settings.setSelectedQuickTextIndex(index);
            }
            index++;
            JSONObject object = new JSONObject();
            try {
                object.put("msg", entry.text);
                object.put("name", entry.name);
                object.put("keystroke", entry.useKeystrokes);
            } catch (JSONException e) {
                // A failed put is logged and the partly filled object is still appended, so array
                // positions stay aligned with the list.
                CameraConfiguration.LOG.logError(e.getMessage(), null);
            }
            array.put(object);
        }
        settings.preferences.putObject(BarcodeKbdPreference.KEY_TEXT_SHORTCUTS, array.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read all shortcut configurations for this application.
        adapter.clear();
        adapter.addAll(settings.getQuickTexts());
        adapter.notifyDataSetChanged();
    }

    /**
     * Static; the activity serves only as the context for toasts and string lookups.
     */
    public static boolean validateRule(TextShortcutListActivity activity, String rule) {
        KeySimulator simulator = new KeySimulator(rule);
        // Switches on the ordinal of KeySimulator's result, so the case numbers follow that enum's
        // declaration order. Ordinals 0 to 6 each show their own error message, and any ordinal
        // beyond 7 is reported as an unknown command.
        switch (simulator.result.ordinal()) {
            case 0:
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.barcodekbd_data_modifier_rule_error_unknown_command), Toast.LENGTH_SHORT).show();
                return false;
            case 1:
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.barcodekbd_data_modifier_rule_error_no_command_end), Toast.LENGTH_SHORT).show();
                return false;
            case 2:
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.barcodekbd_data_modifier_rule_error_not_number), Toast.LENGTH_SHORT).show();
                return false;
            case 3:
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.barcodekbd_data_modifier_rule_error_invalid_number), Toast.LENGTH_SHORT).show();
                return false;
            case 4:
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.barcodekbd_data_modifier_rule_error_invalid_hex), Toast.LENGTH_SHORT).show();
                return false;
            case 5:
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.barcodekbd_data_modifier_rule_error_input_null_empty), Toast.LENGTH_SHORT).show();
                return false;
            case 6:
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.barcodekbd_data_modifier_rule_error_equals_previous), Toast.LENGTH_SHORT).show();
                return false;
            case 7:
                // the rule is valid
                return true;
            default:
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.barcodekbd_data_modifier_rule_error_unknown_command), Toast.LENGTH_SHORT).show();
                return false;
        }
    }

}
