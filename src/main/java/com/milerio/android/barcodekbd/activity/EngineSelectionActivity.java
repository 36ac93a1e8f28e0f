package com.milerio.android.barcodekbd.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.ImageViewCompat;

import app.license.Scanner;
import app.license.ScannerRegistry;
import app.scan.zxing.ZxingScanner;
import app.password.setup.CameraConfiguration;
import app.sendpolicy.BarcodeKbdPreference;
import app.scan.ui.EngineIdList;
import app.scan.ui.EngineSelectClickListener;
import app.logging.LogManager;
import app.logging.Logger;

import com.milerio.android.barcodekbd.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity used to present and configure decoding engines.
 * The selected option gets saved in the preferences.
 * On the next call of this activity the saved option will be pre-selected.
 */
public class EngineSelectionActivity extends AppCompatActivity {

	// ============== C O N S T A N T S ===============
	/** List of all Engines we allow on our current Build */
	public static final List allowedEngines = new EngineIdList();

	/** Logger to write debug information */
	public static final Logger log = LogManager.getLogger("EngineSelectActivity");

	/** Class with configurations for the camera related classes */
	public static final CameraConfiguration engineConfig = CameraConfiguration.getInstance();

	/** Saved state key: new user flag */
	private static final String ARG_IS_NEW_USER = "com.milerio.android.barcodekbd.activity.EngineSelectionActivity.isNewUser";
	/** Saved state key: selected engine */
	private static final String ARG_SELECTED_ITEM = "com.milerio.android.barcodekbd.activity.EngineSelectionActivity.selectedItem";

	// =============== I N S T A N C E   M E M B E R S ===============
	/** Id of the selected engine */
	public String selectedEngine;

	/** True if the activity was started for a new user */
	public boolean isNewUser = false;

	/** True if engine is saved to Preferences */
	public boolean selectionSaved = false;

	// =============== M E T H O D S ===============
	/** Write the current engine selection into the Engine-preference and set the "Ask Again" value on the config */
	public final void writeEngineSelection(final boolean isNowSelected) {

		// Set before the try, so a failed write still lets finish() close the activity instead of
		// saving again.
		selectionSaved = true;

		try {
			// ================= Engine Selection =================
			engineConfig.preferences.putBoolean2(BarcodeKbdPreference.KEY_BARCODE_SCANNER_ENABLED, selectedEngine != null);
			engineConfig.preferences.putObject(BarcodeKbdPreference.KEY_BARCODE_SCANNER, selectedEngine);

			// ================= Set "Ask Again" =================
			final int newVal = isNowSelected ? -1 : 4;
			engineConfig.setEngineSelectionCounter(newVal);

		} catch (NullPointerException ex) {
			// Only a NullPointerException is caught. It is shown and logged, and the caller still
			// finishes.
			Toast.makeText(this, "Critical Error (0xFBD3) - Please contact ExampleCorp", Toast.LENGTH_LONG).show();
			log.logError("Error when writing the engine selection", ex);
		}
	}

	/** onClick method, save the engine selection and close the screen */
	@SuppressWarnings({ "UnusedParameters", "SameReturnValue" })
	public void btnOk_onClick(final View view) {
		writeEngineSelection(true);
		finish();
	}

	/** onClick method, save the engine selection with a reminder and close the screen */
	@SuppressWarnings("UnusedParameters")
	public void btnRemindMe_onClick(final View view) {
		writeEngineSelection(false);
		finish();
	}

	/**
	 * Triggers the btnRemindMe_onClick if no selection has been made yet to ensure a valid engine value has been written
	 * Else it directly calls the super method
	 */
	@Override
	public void finish() {
		// An unsaved close is routed through "remind me", which saves and calls finish() again.
		// selectionSaved is then true, so super.finish() runs once.
		if (!selectionSaved) {
			btnRemindMe_onClick(findViewById(R.id.EngineSelectionActivity_btnRemindMe));
		} else {
			super.finish();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Touches outside the window go to the windows behind it, and the activity is told about
		// them.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		setContentView(R.layout.activity_engine_selection);

		// Written on every create, including recreation after a configuration change.
		engineConfig.preferences.putObject(BarcodeKbdPreference.KEY_ANDROID_BUILD_VERSION, Build.VERSION.INCREMENTAL);
		engineConfig.preferences.putIntegerValue(BarcodeKbdPreference.KEY_APP_SCAN_ATTEMPTS, 3);

		// ========= Restore the state from the saved bundle or the calling intent =========
		if (savedInstanceState != null) {
			// After recreation the user's last choice is kept; it may be null.
			this.isNewUser = savedInstanceState.getBoolean(EngineSelectionActivity.ARG_IS_NEW_USER, false);
			this.selectedEngine = savedInstanceState.getString(EngineSelectionActivity.ARG_SELECTED_ITEM);

		} else if (getIntent() != null) {
			this.isNewUser = getIntent().getBooleanExtra(EngineSelectionActivity.ARG_IS_NEW_USER, false);
			// On a fresh start the default scanner is preselected.
			selectedEngine = engineConfig.getDefaultBarcodeScanner(true);

		}

		final LinearLayout llEngines = (LinearLayout) findViewById(R.id.EngineSelectionActivity_llEngines);

		// ========= Get all engines =========
		final ArrayList engines = ScannerRegistry.getInstance().getAll();

		// ========= Inflate the list with the engines which are allowed =========
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (final Object entry : engines) {
			final Scanner engine = (Scanner) entry;

			// Do not add engines which are not in the allow-list
			if (!allowedEngines.contains(engine.getId())) {
				continue;
			}

			// ========= Inflate layout and create the UI references =========
			final LinearLayout llEngine = (LinearLayout) inflater.inflate(R.layout.engine_list_item, llEngines, false);
			final ImageView ivIcon = (ImageView) llEngine.findViewById(R.id.ivEngineItemIcon);
			final TextView tvTitle = (TextView) llEngine.findViewById(R.id.tvEngineItemTitle);
			final TextView tvSummary = (TextView) llEngine.findViewById(R.id.tvEngineItemSummary);
			final AppCompatRadioButton rbSelector = (AppCompatRadioButton) llEngine.findViewById(R.id.rbEngineItemRadioButton);

			// ========= Save the engineId as Tag on the layout =========
			llEngine.setTag(engine.getId());

			// ========= Set the data from the engines =========
			ivIcon.setImageDrawable(engine.getIcon(this));

			if (engine instanceof ZxingScanner) {
				ImageViewCompat.setImageTintList(ivIcon, null);
			}

			tvTitle.setText(engine.getLabel(this));
			tvSummary.setText(engine.getDescription(this));

			// Only the engine whose id equals selectedEngine is checked; a null selection checks
			// none.
			rbSelector.setChecked(engine.getId().equals(selectedEngine));

			llEngine.setClickable(true);
			llEngine.setOnClickListener(new EngineSelectClickListener(this, engine));
			llEngines.addView(llEngine);

		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putBoolean(ARG_IS_NEW_USER, this.isNewUser);
		outState.putString(ARG_SELECTED_ITEM, this.selectedEngine);
		super.onSaveInstanceState(outState);
	}

}
