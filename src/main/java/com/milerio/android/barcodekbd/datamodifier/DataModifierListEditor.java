/*
 * Lists all data modifiers, grouped into one preference category per app package, and launches
 * DataModifierEditor for the selected item or for a new one. openEditor copies the item into
 * shared preferences, the editor changes them there, and onActivityResult reads them back into the
 * item and saves the list. The DataModifierItemListener callbacks keep the screen in step with the
 * list by adding, removing or moving item preferences between categories. The activity is
 * registered as a listener only while it is resumed, or briefly while a result is applied.
 * onCreate works on a copy of the configured list that holds the same item objects.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;

import app.identity.AppConfig;
import app.password.setup.CameraConfiguration;
import app.datamodifier.AppEntry;
import app.datamodifier.AppLoader;
import app.datamodifier.AddItemClickListener;
import app.datamodifier.DataModifierItem;
import app.datamodifier.DataModifierItemListener;
import app.datamodifier.DataModifierItemPreference;
import app.datamodifier.DataModifierList;
import app.datamodifier.DeleteItemListener;
import app.datamodifier.HintMode;
import app.datamodifier.ShowDialogClickListener;
import app.keyinput.KeyboardMode;
import app.keyinput.KeySimulator;

import com.milerio.android.barcodekbd.demo.R;

import java.util.Map;
import java.util.Set;

/*
 * Editing data modifiers: list
 * 
 * A collection of data modifiers.
 */
public class DataModifierListEditor extends PreferenceActivity implements DataModifierItemListener {
	
	/**
	 * Request codes are offset from this value, and the editor is started with DEFAULT_CODE + 1.
	 */
	public final static int DEFAULT_CODE = 0;

	// Configuration: application preferences
	public DataModifierList dataModifiers;

	// PreferenceActivity fields
	public PreferenceScreen screen;
	/**
	 * Holds the item preference last clicked or added. When it is null, openEditor opens a new
	 * item.
	 */
	public DataModifierItemPreference selected;

	/**
	 * True between onResume and onPause. onActivityResult checks it because, on return from the
	 * editor, the result arrives before onResume.
	 */
	public boolean resumed = false;

	// /////////////////
	// Data Modifier List Interface
	// /////////////////

	public static void openEditor(DataModifierListEditor listEditor) {
		// An item of an app that is not installed can only be deleted
		if ((listEditor.selected != null) && (listEditor.selected.item != null) && (listEditor.selected.item.key.length() > 0 && 
			AppLoader.getInstance().cache.getApp(listEditor.selected.item.key) == null)) {
			// An item bound to a package that AppLoader's cache does not know gets the
			// not-installed dialog instead of the editor. An item on the default empty key is
			// never blocked this way.
			listEditor.showDialog(1);
			return;
		}

		// Prepare editor
		boolean isNew;
		DataModifierItem item;
		if (listEditor.selected != null) {
			// Edit the selected item
			item = listEditor.selected.item;
			isNew = false;
		} else {
			// Default values of a new item
			String defaultName = listEditor.getString(R.string.barcodekbd_data_modifier_name_default);
			// A new item starts with the default name, no package, the active state and the rule
			// ${INPUT}.
			item = new DataModifierItem(defaultName, null, true);
			item.activationKey = new KeySimulator("${INPUT}");
			isNew = true;
		}

		// Save the values to preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(listEditor);
		if (item != null) {
			// The editor reads and writes these keys. Several of them map to fields with other
			// names (escape key to enabled, shift to trimLeading, autoscan enabled to
			// trimTrailing, autoscan type to displayMode, autoscan text to source).
			// onActivityResult reads them back with the same pairing, so both sides must change
			// together.
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("BARCODEKBD.DM_ENABLED", item.isDefault);
			editor.putString("BARCODEKBD.DM_NAME", item.title);
			editor.putString("BARCODEKBD.DM_APP", item.key);
			editor.putString("BARCODEKBD.DM_SIM_RULE", (item.activationKey != null) ? item.activationKey.input : null);
			editor.putBoolean("BARCODEKBD.DM_SIM_KEYSTROKE", item.sendOnMatch);
			editor.putBoolean("BARCODEKBD.DM_SIM_ESCAPEKEY", item.enabled);
			editor.putString("BARCODEKBD.DM_KBD_LAYOUT", item.charSet.toString());
			editor.putBoolean("BARCODEKBD.DM_KBD_SHIFT", item.trimLeading);
			editor.putBoolean("BARCODEKBD.DM_AUTOSCAN_ENABLED", item.trimTrailing);
			editor.putString("BARCODEKBD.DM_AUTOSCAN_TYPE", item.displayMode.toString());
			editor.putString("BARCODEKBD.DM_AUTOSCAN_TEXT", item.source);
			editor.apply();
		}

		// Can delete (allows discard of unsaved changes)
		boolean canDelete = (item == null) || (item.key.length() > 0) || (listEditor.dataModifiers.findOtherWithKey(item) != null);

		// Display editor
		Intent intent = new Intent(listEditor, DataModifierEditor.class);
		intent.putExtra("DM_PARAM_IS_NEW", isNew);
		intent.putExtra("DM_PARAM_CAN_DELETE", canDelete);
		// The request code 1 passed here is the one that onActivityResult matches.
		listEditor.startActivityForResult(intent, DEFAULT_CODE + 1);
	}

	@Override
	public void onItemUpdated(DataModifierItem item) {
		// Activation state changed: update the preference
		DataModifierItemPreference pref = this.findPreferenceFor(item);
		if (pref != null) {
			// Only the check state and the display are refreshed; the item stays in its category.
			pref.setChecked(item.isDefault);
			pref.refreshDisplay();
		}
	}

	@Override
	public void onItemAdded(DataModifierItem item) {
		// Create a new preference object
		DataModifierItemPreference pref = new DataModifierItemPreference(this, this, item);
		// The new preference goes into the category of the item's package, which is created if
		// needed, and it becomes the selection.
		this.getOrCreateCategory(item.key).addPreference(pref);
		selected = pref;
	}

	@Override
	public void onItemRemoved(DataModifierItem item) {
		// Delete the preference object
		PreferenceCategory category = this.getOrCreateCategory(item.key);
		// If no preference is found, findPreferenceFor logs a warning and nothing is removed.
		DataModifierItemPreference pref = this.findPreferenceFor(item);
		if (pref != null) {
			category.removePreference(pref);
		}
	}

	/**
	 * This callback brackets a key change. With begin set, the preference is removed from the old
	 * key's category. After the key is updated, the call with begin false adds a fresh preference
	 * under the new key and selects it.
	 */
	@Override
	public void onItemChanged(DataModifierItem item, boolean begin) {
		// Create or delete the preference
		if (begin) {
			// Delete the preference
			PreferenceCategory category = this.getOrCreateCategory(item.key);
			DataModifierItemPreference pref = this.findPreferenceFor(item);
			if (pref != null) {
				category.removePreference(pref);
			}
		} else {
			// Create a new preference object
			DataModifierItemPreference pref = new DataModifierItemPreference(this, this, item);
			this.getOrCreateCategory(item.key).addPreference(pref);
			selected = pref;
		}
	}
	
	@Override
	public void onKeyRemoved(String key) {
		// App should have no more modifiers
		PreferenceCategory category = getOrCreateCategory(key);
		// getOrCreateCategory creates the category if it is absent, so the removal always has a
		// category to take off the screen.
		screen.removePreference(category);
	}

	// /////////////////
	// Helpers
	// /////////////////
	
	public final DataModifierItemPreference findPreferenceFor(DataModifierItem item) {
		// Item preferences are looked up inside the item's package category by the key DM:
		// followed by the item's hashCode. Looking up an item whose category does not exist yet
		// creates an empty category.
		DataModifierItemPreference pref = (DataModifierItemPreference) getOrCreateCategory(item.key).findPreference(
				new StringBuilder("DM:").append(item.hashCode()).toString());
		if (pref == null)
			Log.w("DataModifierListEditor", "Unknown data modifier " + item);
		return pref;
	}
	
	public final PreferenceCategory getOrCreateCategory(String key) {
		// Categories are keyed PKG: plus the package, and the empty key stands for the default
		// category.
		PreferenceCategory cat = (PreferenceCategory) screen.findPreference("PKG:" + key);
		if (cat == null) {
			// Prepare a title
			int format;
			String arg;
			if (key.length() == 0) {
				format = R.string.barcodekbd_data_modifier_list_category_default;
				arg = null;
			} else {
				format = R.string.barcodekbd_data_modifier_list_category_single;
				AppEntry app = AppLoader.getInstance().cache.getApp(key);
				// For example, a cached app labelled Scanner under key com.example.scan gives the
				// argument Scanner (com.example.scan). A package that is not cached falls back to
				// the bare key.
				arg = (app != null) ? (app.label + " (" + key + ")") : key;
			}

			// Create a new category
			cat = new PreferenceCategory(this);
			cat.setKey("PKG:" + key);
			cat.setTitle(getString(format, arg));

			// Add the category to the screen
			screen.addPreference(cat);
		}
		return cat;
	}

	/**
	 * Returns false only for a null bundle. A stored id that no longer matches an item leaves the
	 * selection unchanged, but the method still returns true.
	 */
	public final boolean restoreSelection(Bundle savedInstanceState) {
		// Check if we need to restore
		if (savedInstanceState == null)
			return false;

		// Load and restore the current selection (by ID)
		String selectedId = savedInstanceState.getString("dataModifierSelected");
		DataModifierItem item = this.dataModifiers.findById(selectedId);
		if (item != null)
			this.selected = this.findPreferenceFor(item);
		return true;
	}
	
	// /////////////////
	// Preference Activity Interface
	// /////////////////
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The activity has completed
		if (requestCode == (DEFAULT_CODE + 1)) {
			// When the activity is not resumed, it registers temporarily so that the list changes
			// made below reach this screen's preferences. It unregisters again after saving.
			if (!resumed)
				this.dataModifiers.listeners.add(this);
			// Result code 1 means delete. Any other code, including a cancel, commits the shared
			// preference values into the item.
			if (resultCode == 1) {
				// Delete
				if (this.selected != null)
					dataModifiers.removeItem(selected.item);
			} else {
				// Commit changes
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
				String title = sharedPref.getString("BARCODEKBD.DM_NAME", null);
				String packageName = sharedPref.getString("BARCODEKBD.DM_APP", null);
				DataModifierItem item;
				if (selected != null && (item = selected.item) != null) {
					// Edit the existing item
					boolean keyChanged, oldActive = item.isDefault;
					// If no enabled flag is stored, the item keeps its previous activation.
					boolean active = sharedPref.getBoolean("BARCODEKBD.DM_ENABLED", oldActive);
					item.title = title;

					// Either change the key (remove & add) or just update the
					// activation state
					if (item.key.equals(packageName)) {
						keyChanged = false;
					} else {
						String oldKey = item.key;
						boolean wasActive = item.isDefault;
						DataModifierItem replacement = wasActive ? dataModifiers.findOtherWithKey(item) : null;
						for (int i = 0; i < dataModifiers.listeners.size(); i++)
							dataModifiers.listeners.get(i).onItemChanged(item, true);
						if (wasActive)
							dataModifiers.replaceItem(oldKey, replacement);
						item.key = (packageName == null) ? "" : packageName;
						dataModifiers.updateItem(item, active);
						for (int i = 0; i < dataModifiers.listeners.size(); i++)
							dataModifiers.listeners.get(i).onItemChanged(item, false);
						keyChanged = true;
					}
					// When the key is unchanged, updateItem is called only if the activation
					// actually changed.
					if (!keyChanged && (active != oldActive))
						this.dataModifiers.updateItem(item, active);
				} else {
					// Add a new item (use the saved activation)
					boolean active = sharedPref.getBoolean("BARCODEKBD.DM_ENABLED", true);
					item = new DataModifierItem(title, packageName, active);
					dataModifiers.addItem(item);
				}

				// Apply the changed settings
				item.title = sharedPref.getString("BARCODEKBD.DM_NAME", null);
				item.key = sharedPref.getString("BARCODEKBD.DM_APP", null);
				if (item.key == null)
					item.key = "";
				item.activate(sharedPref.getString("BARCODEKBD.DM_SIM_RULE", null));
				item.sendOnMatch = sharedPref.getBoolean("BARCODEKBD.DM_SIM_KEYSTROKE", true);
				item.enabled = sharedPref.getBoolean("BARCODEKBD.DM_SIM_ESCAPEKEY", true);
				// An invalid or missing layout code falls back to Alphabetic, and an invalid or
				// missing display code falls back to HintAndText. These match the editor's summary
				// fallbacks.
				KeyboardMode mode =
						KeyboardMode.Alphabetic;
				String layoutCode = sharedPref.getString("BARCODEKBD.DM_KBD_LAYOUT", null);
				if (layoutCode != null) {
					try {
						mode = KeyboardMode.valueOf(layoutCode);
					} catch (IllegalArgumentException e) { }
				}

				item.charSet = mode;
				item.trimLeading = sharedPref.getBoolean("BARCODEKBD.DM_KBD_SHIFT", false);
				item.trimTrailing = sharedPref.getBoolean("BARCODEKBD.DM_AUTOSCAN_ENABLED", false);
				HintMode displayMode = HintMode.HintAndText;
				String modeCode = sharedPref.getString("BARCODEKBD.DM_AUTOSCAN_TYPE", null);
				if (modeCode != null) {
					try {
						displayMode = HintMode.valueOf(modeCode);
					} catch (IllegalArgumentException e) { }
				}

				item.displayMode = displayMode;
				item.source = sharedPref.getString("BARCODEKBD.DM_AUTOSCAN_TEXT", null);

				// Update visual appearance
				if (selected != null) {
					// Redraws the selected preference so that the list shows the committed values.
					this.selected.refreshDisplay();
				}
			}


			// The list is saved after both deletion and commit.
			dataModifiers.save();
			
			if (!resumed)
				this.dataModifiers.listeners.remove(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Configure the form layout (preference view + add button)
		this.setContentView(R.layout.send_data_policy_list);
		// The list view is registered for context menus, and the add button is wired to
		// AddItemClickListener.
		this.registerForContextMenu((ListView) this.findViewById(android.R.id.list));
		Button btAdd = (Button) this.findViewById(R.id.send_data_policy_list_add);
		btAdd.setOnClickListener(new AddItemClickListener(this));

		// Setup the screen and add all new items
		PreferenceScreen pScreen = this.getPreferenceManager().createPreferenceScreen(this);
		this.setPreferenceScreen(this.screen = pScreen);

		// Synchronize data modifiers with UI
		DataModifierList original = CameraConfiguration.getInstance().getDataModifierList();
		// The copy shares the configured list's prefs, item objects, key map entries, listeners
		// and lastChange. The items are not cloned, so edits to their fields show through both
		// lists.
		DataModifierList backup = new DataModifierList(original.prefs);

		backup.items.addAll(original.items);
		for (Map.Entry e : (Set<Map.Entry>) original.itemsByKey.entrySet()) {
			backup.itemsByKey.put(e.getKey(), e.getValue());
		}
		backup.listeners.addAll(original.listeners);
		backup.lastChange = original.lastChange;
		this.dataModifiers = backup;
		// Creates one preference per item, in list order, each placed in its package's category.
		for (int i = 0; i < this.dataModifiers.items.size(); i++) {
			DataModifierItem item = (DataModifierItem) this.dataModifiers.items.get(i);

			// Create a new preference object
			DataModifierItemPreference pref = new DataModifierItemPreference(this, this, item);
			this.getOrCreateCategory(item.key).addPreference(pref);
		}

		// Restore the selected preference
		this.restoreSelection(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Special variables for different dialogs
		String name = AppConfig.getInstance().versionName;
		switch (id) {
		// Dialog 1 reports an app that is not installed and offers OK or Delete. Dialog 2 confirms
		// deletion of the current selection through DeleteItemListener.
		case 1:
			// This app is not installed
			return new AlertDialog.Builder(this).setTitle(name).setCancelable(true).setMessage(this.getString(R.string.barcodekbd_data_modifier_list_dlg_not_installed_message))
					.setPositiveButton(android.R.string.ok, null).setNeutralButton(R.string.barcodekbd_data_modifier_edit_button_delete, new ShowDialogClickListener(this)).create();
		case 2:
			// Confirm deletion of the current selection
			return new AlertDialog.Builder(this).setTitle(name).setCancelable(true).setMessage(this.getString(R.string.barcodekbd_data_modifier_edit_dlg_delete_message))
					.setPositiveButton(android.R.string.ok, new DeleteItemListener(this)).setNegativeButton(android.R.string.cancel, null).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters so that list changes are not delivered to a paused screen; onResume
		// registers it again.
		this.dataModifiers.listeners.remove(this);
		resumed = false;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.restoreSelection(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Start loading the app information
		AppLoader.startLoading(this);
		
		// Registration here pairs with the removal in onPause, so the activity is in the listener
		// list while it is resumed.
		this.dataModifiers.listeners.add(this);
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the selected item's id is saved. restoreSelection looks it up again in both
		// onCreate and onRestoreInstanceState.
		if (this.selected != null)
			savedInstanceState.putString("dataModifierSelected", this.selected.item.getId());
	}

}
