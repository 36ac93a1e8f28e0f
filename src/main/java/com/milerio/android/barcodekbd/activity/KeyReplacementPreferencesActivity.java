/*
 * Lets the user add, edit and delete key replacements shown in a list bound to keyReplacements.
 * onResume reloads that list from the keyboard configuration and onPause writes it back, so
 * changes the dialog listeners make in between are stored when the screen is paused. The add
 * button and a row tap open the same dialog layout: the add path hides the delete button and
 * starts the key at "a", the edit path fills in the key and replacement type of the tapped entry.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import app.scan.ui.KeyReplaceAddClickListener;
import app.scan.ui.KeyReplaceDeleteClickListener;
import app.scan.ui.KeyReplaceSaveListener;
import app.scan.ui.SingleCharWatcher;
import app.preference.ResourcePreferences;

import com.android.inputmethod.milerio.preferences.KeyReplace;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.android.inputmethod.milerio.preferences.ReplacementType;
import com.milerio.android.barcodekbd.demo.R;

import java.util.ArrayList;

/** Activity to configure key replacements. */
public class KeyReplacementPreferencesActivity extends ListActivity implements View.OnClickListener {
	
	/**
	 * Reads and stores the replacement list; created in onCreate from resource-backed preferences.
	 */
	public KeyboardConfiguration keyConfiguration;

	public ArrayAdapter<KeyReplace> arrayAdapter;
	
	/**
	 * Shared with arrayAdapter, which displays this same list object, so any change to it needs
	 * notifyDataSetChanged before the rows update.
	 */
	public ArrayList<KeyReplace> keyReplacements = new ArrayList<KeyReplace>();

	public Button addButton;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_key_replacement_preferences);
		
		keyConfiguration = new KeyboardConfiguration(new ResourcePreferences(this, true));
		
		// The adapter wraps keyReplacements itself rather than a copy, which is why onResume can
		// clear and refill the list in place.
		arrayAdapter = new ArrayAdapter<KeyReplace>(this, R.layout.dynamic_list_preference_item, R.id.listText, keyReplacements); 
		setListAdapter(arrayAdapter);
		
		addButton = (Button)super.findViewById(R.id.add_button);
		addButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the add button is handled; clicks from any other view do nothing.
		if(v == addButton) {	
			AlertDialog.Builder builder;
			AlertDialog alertDialog;
			
			builder = new AlertDialog.Builder(this);
			
			builder.setTitle(R.string.barcodekbd_preferences_replacement_keys_dialog_add);
			
			LayoutInflater inflater = getLayoutInflater();

			View layout = inflater.inflate(R.layout.dialog_key_replacement, null);

			final EditText edKeys 		= (EditText) layout.findViewById(R.id.dialog_key_replacement_edKeys);
			final RadioButton rbAddToContext = (RadioButton) layout.findViewById(R.id.dialog_key_replacement_rbAddToContext);
			final RadioButton rbReplace = (RadioButton) layout.findViewById(R.id.dialog_key_replacement_rbReplaceKey);
			
			Button btDelete = (Button) layout.findViewById(R.id.dialog_key_replacement_btDelete);
			
			setupKeyText(edKeys, null);
			
			// New entries default to the add-to-context-menu type.
			rbAddToContext.setChecked(true);
			
			btDelete.setVisibility(View.GONE);
			
			builder.setView(layout);
			
			// A null listener here; the real handler is attached after show().
			builder.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_ok, null);

			builder.setNegativeButton(R.string.barcodekbd_preferences_replacement_keys_dialog_cancel, null);
		
			alertDialog = builder.create();
			alertDialog.show();
			// getButton only returns the button once the dialog is shown, hence this order;
			// replacing the listener stops the button from closing the dialog by itself, and the
			// dialog is passed in so the listener can close it.
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new KeyReplaceAddClickListener(this, rbReplace, edKeys, alertDialog));
		} 
	}

	/**
	 * Set key at position in the given {@link EditText}.
	 * @param keyText Where to set the key
	 * @param key Key
	 */
	public final void setupKeyText(EditText keyText, String key) {
		keyText.setSingleLine();
		
		// A null or empty key falls back to "a", so the field never opens blank.
		if(TextUtils.isEmpty(key)) {
			keyText.setText("a");
		} else {
			keyText.setText(key);
		}

		// Puts the cursor after the first character, e.g. for "a" the cursor lands at index 1.
		if(keyText.getText().length() >= 1) {
			keyText.setSelection(1);
		}

		// Attached after setText, so the initial text does not pass through the watcher.
		TextWatcher watcher = new SingleCharWatcher(this, keyText);
		
		keyText.addTextChangedListener(watcher);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		AlertDialog.Builder builder;
		AlertDialog alertDialog;
		
		builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.barcodekbd_preferences_replacement_keys_dialog_edit);
		
		LayoutInflater inflater = getLayoutInflater();

		View layout = inflater.inflate(R.layout.dialog_key_replacement, null);

		final EditText edKeys = (EditText) layout.findViewById(R.id.dialog_key_replacement_edKeys);
		final RadioButton rbAddToContext = (RadioButton) layout.findViewById(R.id.dialog_key_replacement_rbAddToContext);
		final RadioButton rbReplace = (RadioButton) layout.findViewById(R.id.dialog_key_replacement_rbReplaceKey);
		// Unlike the add dialog, the delete button stays visible here.
		Button btDelete = (Button) layout.findViewById(R.id.dialog_key_replacement_btDelete);
		
		// position indexes keyReplacements directly, matching the adapter's row order.
		setupKeyText(edKeys, keyReplacements.get(position).getKey());

		// Any replacement type other than AddToContextMenu selects the replace button.
		if(keyReplacements.get(position).getReplacementType() == ReplacementType.AddToContextMenu) {
			rbAddToContext.setChecked(true);
		} else {
			rbReplace.setChecked(true);
		}
		
		builder.setView(layout);
		
		builder.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_ok, null);

		builder.setNegativeButton(R.string.barcodekbd_preferences_replacement_keys_dialog_cancel, null);
		
		builder.setCancelable(true);

		alertDialog = builder.create();

		alertDialog.show();
		
		// Save and delete listeners get the row position so they act on that entry.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new KeyReplaceSaveListener(this, rbReplace, edKeys, position, alertDialog));
		
		btDelete.setOnClickListener(new KeyReplaceDeleteClickListener(this, position, alertDialog));
	}
	
	/**
	 * Stores keyReplacements, with every add, edit and delete since the last resume, each time the
	 * screen is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		// Update preferences after editing
		keyConfiguration.setScanKeyReplaceList(keyReplacements);
	}
	
	/**
	 * Reloads from storage on every resume; clearing first keeps entries from doubling, since the
	 * same list stays bound to the adapter.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Load replacement entries
		keyReplacements.clear();
		
		ArrayList<KeyReplace> replacements = keyConfiguration.getScanKeyReplaceList();
		
		// Label order matters: index 0 is add-to-context-menu, index 1 is replace; every loaded
		// entry receives this array.
		String[] types = new String[]{getString(R.string.barcodekbd_preferences_replacement_keys_replacement_type_add_to_context_menu),
				getString(R.string.barcodekbd_preferences_replacement_keys_replacement_type_replace)};
		
		for(final KeyReplace replace : replacements) {
			replace.setReplacementTypeLabels(types);
			keyReplacements.add(replace);
		}
		
		// Update all
		arrayAdapter.notifyDataSetChanged();
	}
}
