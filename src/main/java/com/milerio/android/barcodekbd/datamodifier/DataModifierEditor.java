/*
 * Edits one data modifier through a preference form whose values live in the default shared
 * preferences under the BARCODEKBD.DM_* keys. onCreate loads the form from XML, reads the is-new
 * and can-delete flags from the launching intent, binds the fields to onPreferenceChange, and then
 * replays the stored values through that same method so that each summary shows the current value.
 * onPreferenceChange is the single gate for edits: it rejects an empty name or autoscan text and
 * any rule that KeySimulator cannot parse, and it maps list codes to their display entries. The
 * footer buttons and the back key lead either to the save listener or to the delete and discard
 * confirmation dialogs built in onCreateDialog.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.identity.AppConfig;
import app.datamodifier.CloseEditorListener;
import app.datamodifier.EditorConfirmListener;
import app.datamodifier.EditorOkListener;
import app.datamodifier.HintMode;
import app.datamodifier.ShowModeDialogListener;
import app.keyinput.KeySimulator;
import app.keyinput.KeyboardMode;
import app.keyinput.ParseResult;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.barcodekbd.preference.EditAppPreference;
import com.milerio.android.barcodekbd.preference.EditRulePreference;
import com.milerio.android.preference.EditTextPreferenceExt;

/*
 * Editing data modifiers: form
 * 
 * A form for editing a single data modifier.
 */
public class DataModifierEditor extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	// Preference screen fields
	public CheckBoxPreference enabledPref;
	public EditTextPreference namePref;
	public EditAppPreference appPref;
	public EditRulePreference rulePref;
	public CheckBoxPreference simKeystrokePref;
	public CheckBoxPreference escapeKeyPref;
	public ListPreference layoutPref;
	public CheckBoxPreference shiftPref;
	public CheckBoxPreference autoscanEnabledPref;
	public ListPreference autoscanTypePref;
	public EditTextPreferenceExt autoscanTextPref;

	// Action screen footer
	public boolean isNew;
	/**
	 * Read from the intent, this flag enables the delete/discard button and also decides whether
	 * the app field can be edited.
	 */
	public boolean canDelete;

	/**
	 * Tells whether an app package is chosen. It is set in onCreate from the app field and updated
	 * on every app change, and it decides whether enabling is allowed.
	 */
	public boolean hasApp;

	// /////////////////
	// Preference Screen Interface
	// /////////////////

	/**
	 * Display an error message if the value is empty.
	 * 
	 * @param objValue
	 *            the preference value to validate
	 * @return <b>true</b> if the value is not empty, <b>false</b> otherwise
	 */
	public final boolean validateNotEmpty(Object objValue) {
		// The cast expects a String value. A null value counts as empty, so a missing value shows
		// the same toast as an empty one.
		String value = (String) objValue;
		boolean isValid = (value != null) && !value.isEmpty();
		if (!isValid)
			Toast.makeText(this, getString(R.string.barcodekbd_data_modifier_edit_empty_text), Toast.LENGTH_SHORT).show();
		return isValid;
	}

	// Bind the preference fields to the listener
	public final void bindPreferences(PreferenceScreen screen) {
		// Activation (enable) & Activation Rules
		enabledPref = (CheckBoxPreference) bindPreference(screen, "BARCODEKBD.DM_ENABLED", this, null);
		// Most fields depend on the enabled checkbox, so unchecking it disables them in the form.
		// Each field is null-checked because findPreference returns null for a key that the screen
		// does not contain.
		namePref = (EditTextPreference) bindPreference(screen, "BARCODEKBD.DM_NAME", this, null);
		if (namePref != null)
			namePref.setDependency("BARCODEKBD.DM_ENABLED");
		appPref = (EditAppPreference) bindPreference(screen, "BARCODEKBD.DM_APP", this, null);
		if (appPref != null) {
			appPref.setDependency("BARCODEKBD.DM_ENABLED");
			// The package can be changed only when the item is deletable, which ties the app
			// choice to the canDelete flag.
			appPref.setEnabled(canDelete);
		}
		rulePref = (EditRulePreference) bindPreference(screen, "BARCODEKBD.DM_SIM_RULE", this, null);
		if (rulePref != null)
			rulePref.setDependency("BARCODEKBD.DM_ENABLED");

		// Send simulated keystrokes
		simKeystrokePref = (CheckBoxPreference) bindPreference(screen, "BARCODEKBD.DM_SIM_KEYSTROKE", this, null);
		if (simKeystrokePref != null)
			simKeystrokePref.setDependency("BARCODEKBD.DM_ENABLED");
		// The escape key option depends on the keystroke option rather than on enabled, which
		// forms a two-level chain: enabled, then keystrokes, then escape key.
		escapeKeyPref = (CheckBoxPreference) bindPreference(screen, "BARCODEKBD.DM_SIM_ESCAPEKEY", this, null);
		if (escapeKeyPref != null)
			escapeKeyPref.setDependency("BARCODEKBD.DM_SIM_KEYSTROKE");

		// Keyboard layout
		layoutPref = (ListPreference) bindPreference(screen, "BARCODEKBD.DM_KBD_LAYOUT", this, null);
		if (layoutPref != null)
			layoutPref.setDependency("BARCODEKBD.DM_ENABLED");
		shiftPref = (CheckBoxPreference) bindPreference(screen, "BARCODEKBD.DM_KBD_SHIFT", this, null);
		if (shiftPref != null)
			shiftPref.setDependency("BARCODEKBD.DM_ENABLED");

		// Autoscan
		autoscanEnabledPref = (CheckBoxPreference) bindPreference(screen, "BARCODEKBD.DM_AUTOSCAN_ENABLED", this, null);
		if (autoscanEnabledPref != null)
			autoscanEnabledPref.setDependency("BARCODEKBD.DM_ENABLED");
		// The autoscan type and text follow the autoscan switch, which itself follows enabled.
		autoscanTypePref = (ListPreference) bindPreference(screen, "BARCODEKBD.DM_AUTOSCAN_TYPE", this, null);
		if (autoscanTypePref != null)
			autoscanTypePref.setDependency("BARCODEKBD.DM_AUTOSCAN_ENABLED");
		autoscanTextPref = (EditTextPreferenceExt) bindPreference(screen, "BARCODEKBD.DM_AUTOSCAN_TEXT", this, null);
		if (autoscanTextPref != null) {
			autoscanTextPref.setDependency("BARCODEKBD.DM_AUTOSCAN_ENABLED");
		}
	}

	/**
	 * Finds the field by key and attaches the change listener. It returns null when the key is not
	 * in the screen, so callers can skip that field.
	 */
	public Preference bindPreference(PreferenceScreen screen, String fieldId, Preference.OnPreferenceChangeListener listener, Preference.OnPreferenceClickListener clickListener) {
		Preference pref = screen.findPreference(fieldId);
		if (pref != null)
			pref.setOnPreferenceChangeListener(listener);
		return pref;
	}

	// /////////////////
	// Preference Activity Interface
	// /////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Configure the form layout: the settings are loaded from the
		// resource, the actions for deleting / saving are added as footer
		this.addPreferencesFromResource(R.xml.send_data_policy_preferences);

		// Read the editor parameters
		Intent intent = this.getIntent();
		// Both flags default to false, so an editor started without extras behaves as an existing
		// item that cannot be deleted.
		isNew = intent.getBooleanExtra("DM_PARAM_IS_NEW", false);
		canDelete = intent.getBooleanExtra("DM_PARAM_CAN_DELETE", false);

		// Setup the preferences
		PreferenceScreen screen = this.getPreferenceScreen();
		this.bindPreferences(screen);
		// Unlike the other fields, appPref is used here without a null check, so the form resource
		// must contain the app field and its package name must be set.
		hasApp = !appPref.packageName.isEmpty();

		// Configure the current values
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored values are replayed through the change handler only to fill in the summaries, and
		// the accept/reject result is ignored. An empty or missing stored name, rule or text still
		// shows the validation toast when the form opens.
		if (namePref != null)
			this.onPreferenceChange(namePref, sharedPref.getString("BARCODEKBD.DM_NAME", null));
		if (rulePref != null)
			this.onPreferenceChange(rulePref, sharedPref.getString("BARCODEKBD.DM_SIM_RULE", null));
		if (layoutPref != null)
			this.onPreferenceChange(layoutPref, sharedPref.getString("BARCODEKBD.DM_KBD_LAYOUT", null));

		if (autoscanTypePref != null)
			this.onPreferenceChange(autoscanTypePref, sharedPref.getString("BARCODEKBD.DM_AUTOSCAN_TYPE", null));
		if (autoscanTextPref != null) {
			this.onPreferenceChange(autoscanTextPref, sharedPref.getString("BARCODEKBD.DM_AUTOSCAN_TEXT", null));
		}

		// Add the footer view
		View form = this.getLayoutInflater().inflate(R.layout.footer_data_policy_editor, null);
		Button btDelete = (Button) form.findViewById(R.id.footer_data_policy_editor_btDelete);
		Button btSave = (Button) form.findViewById(R.id.footer_data_policy_editor_btSave);

		// Setup the buttons
		btSave.setOnClickListener(new CloseEditorListener(this));
		// A new item offers Discard and an existing one offers Delete. Both buttons open the mode
		// dialog, and the button stays disabled unless canDelete is set.
		if (isNew)
			btDelete.setText(R.string.barcodekbd_data_modifier_edit_button_discard);
		else
			btDelete.setText(R.string.barcodekbd_data_modifier_edit_button_delete);
		btDelete.setOnClickListener(new ShowModeDialogListener(this));
		btDelete.setEnabled(canDelete);

		this.setListFooter(form);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Dialog 1 confirms deletion and dialog 2 confirms discarding a new item. Both use the app
		// version name as their title, and their negative buttons only dismiss the dialog.
		String name = AppConfig.getInstance().versionName;
		switch (id) {
		case 1:
			return new AlertDialog.Builder(this).setTitle(name).setCancelable(true).setMessage(this.getString(R.string.barcodekbd_data_modifier_edit_dlg_delete_message))
					.setPositiveButton(android.R.string.ok, new EditorOkListener(this)).setNegativeButton(android.R.string.cancel, null).create();
		case 2:
			return new AlertDialog.Builder(this).setTitle(name).setCancelable(true).setMessage(this.getString(R.string.barcodekbd_data_modifier_edit_dlg_discard_message))
					.setPositiveButton(android.R.string.yes, new EditorConfirmListener(this)).setNegativeButton(android.R.string.no, null).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For a new item, the back key is consumed and the discard confirmation is shown instead
		// of leaving. For an existing item, back falls through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isNew) {
			showDialog(2);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// /////////////////
	// Shared Preference Listener
	// /////////////////

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Before actually changed...
		boolean changed = false;

		// Check inter-dependent fields
		if (preference == enabledPref) {
			// Enabling is refused while no app is chosen. The check uses hasApp together with the
			// box's checked state at the time of the call.
			if (!hasApp && enabledPref.isChecked()) {
				Toast.makeText(this, getString(R.string.barcodekbd_data_modifier_enabled_hint), Toast.LENGTH_SHORT).show();
				// Reject the change
				return false;
			}
		}

		// Validate the non-empty fields
		if (preference == namePref) {
			// Only an accepted value updates the summary. Returning false keeps the stored value,
			// so a rejected edit leaves both the value and the displayed text unchanged.
			changed = validateNotEmpty(newValue);
			if (changed)
				preference.setSummary((String) newValue);
		} else if (preference == appPref) {
			// Clearing the app makes hasApp false, which then blocks enabling the modifier.
			hasApp = !((String) newValue).isEmpty();
			changed = true;
		} else if (preference == rulePref) {
			// Activation rules
			if (validateNotEmpty(newValue)) {
				// The rule is parsed by KeySimulator and accepted only when its result is
				// VALID_KEY. An empty rule fails earlier with the empty-value toast, and changed
				// stays false.
				KeySimulator expr = new KeySimulator((String) newValue);
				changed = (expr.result == ParseResult.VALID_KEY);
				if (!changed)
					Toast.makeText(this, getString(R.string.barcodekbd_data_modifier_rule_error), Toast.LENGTH_SHORT).show();
			}
			if (changed)
				preference.setSummary((String) newValue);
		} else if (preference == layoutPref) {
			// Layout: update the summary (it's a list)
			// No validation needed
			changed = true;
			// A null or unknown layout name keeps the Alphabetic default, because the
			// IllegalArgumentException thrown by valueOf is swallowed. The enum ordinal then
			// indexes the entries array, and any ordinal above 2 is shown as ---.
			String modeName = (newValue != null) ? newValue.toString() : null;
			KeyboardMode mode = KeyboardMode.Alphabetic;
			if (modeName != null)
				try {
					mode = KeyboardMode.valueOf(modeName);
				} catch (IllegalArgumentException e) {
				}

			// Get the name text using the index
			Resources resources = this.getResources();
			// The entries array must list the layouts in the same order as the KeyboardMode
			// constants, or the summary shows the wrong name.
			String[] items = resources.getStringArray(R.array.barcodekbd_data_modifier_keyboard_layout_entries);
			switch (mode.ordinal()) {
			case 0:
				preference.setSummary(items[0]);
				break;
			case 1:
				preference.setSummary(items[1]);
				break;
			case 2:
				preference.setSummary(items[2]);
				break;
			default:
				preference.setSummary("---");
			}
		} else if (preference == autoscanTypePref) {
			// Hint mode: list selection, display the right type name
			changed = true;
			// Uses the same scheme as the layout: a null or unknown code falls back to
			// HintAndText, and the ordinal selects the entry from the autoscan type array, whose
			// order must match HintMode.
			String modeName = (newValue != null) ? newValue.toString() : null;
			HintMode mode = HintMode.HintAndText;
			if (modeName != null)
				try {
					mode = HintMode.valueOf(modeName);
				} catch (IllegalArgumentException e) {
				}

			// Get the name text using the index
			Resources resources = this.getResources();
			String[] modes = resources.getStringArray(R.array.barcodekbd_data_modifier_autoscan_type_entries);
			switch (mode.ordinal()) {
			case 0:
				preference.setSummary(modes[0]);
				break;
			case 1:
				preference.setSummary(modes[1]);
				break;
			case 2:
				preference.setSummary(modes[2]);
				break;
			default:
				preference.setSummary("---");
			}
		} else if (preference == autoscanTextPref) {
			// As with the name, the autoscan text must not be empty.
			changed = validateNotEmpty(newValue);
			if (changed)
				preference.setSummary((String) newValue);
		} else {
			// Fields without a rule of their own are accepted as given, including the enabled box
			// once it has passed the app check.
			changed = true;
		}
		return changed;
	}

}
