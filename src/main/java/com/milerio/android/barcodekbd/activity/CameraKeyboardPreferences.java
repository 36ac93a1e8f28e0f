/*
 * Builds and drives the keyboard's scanner settings screen, keeping four scanner groups (barcode,
 * OCR, NFC and external) in step with the stored configuration and the scanner registry. Setup
 * runs once in onPreparePreferences: it binds each preference to this activity and then feeds the
 * stored value back through onPreferenceChange, so startup and user edits use the same code to set
 * summaries and enabled states. onPreferenceChange handles per-key logic and calls the two update
 * methods, which combine all four scanner choices to enable the autoscan and batch-scan entries.
 * onResume adds the license entries and registers a broadcast receiver, and onPause unregisters
 * it.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.password.setup.CameraConfiguration;
import app.password.setup.BarcodeIntentFilter;
import app.scan.ui.BuyClickListener;
import app.scan.ui.ProInfoClickListener;
import app.scan.ui.HelpClickListener;
import app.scan.ui.SupportClickListener;
import app.scan.ui.IabListClickListener;
import app.scan.ui.PreferenceActionReceiver;
import app.scan.ui.ResetDialogOkListener;
import app.sendpolicy.BarcodeKbdPreference;
import app.datamodifier.AppLoader;
import app.preference.ResourcePreferences;
import app.license.Scanner;
import app.license.ScannerCapability;
import app.license.ScannerComparator;
import app.license.ScannerRegistry;
import app.license.AppUtils;
import app.password.ui.CommonPrefsClickListener;
import app.resolver.ResolvedActivity;
import app.resolver.AppListLoader;

import com.android.inputmethod.milerio.actionkey.ExternalActionActivity;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.android.inputmethod.milerio.preferences.PreferencesFilterKeyboard;
import com.milerio.android.TApplication;
import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.barcodekbd.datamodifier.DataModifierListEditor;
import com.milerio.android.barcodekbd.demo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;

/**
 * Acts as both click and change listener for most of its preferences, so every bound preference is
 * routed back into onPreferenceClick or onPreferenceChange here, and unmatched keys fall through
 * to the superclass.
 */
public class CameraKeyboardPreferences extends CommonPreferences implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

	/**
	 * Each scanner kind has three views: an enable checkbox, a list of scanner ids and a settings
	 * entry. Each stays null until onPreparePreferences binds it.
	 */
	public CheckBoxPreference barcodeScannerCheckBox;
	public ListPreference barcodeScannerList;
	public Preference barcodeScannerSettings;
	public CheckBoxPreference ocrScannerCheckBox;
	public ListPreference ocrScannerList;
	public Preference ocrScannerSettings;
	public CheckBoxPreference nfcScannerCheckBox;
	public ListPreference nfcScannerList;
	public Preference nfcScannerSettings;
	/**
	 * Shared configuration singleton; its stored scanner ids seed the checkboxes and lists, and
	 * its preferences object receives migrated values.
	 */
	public CameraConfiguration settingsStore;

	
	// external scanner
	public CheckBoxPreference externalScannerCheckBox;
	public ListPreference externalScannerList;
	public Preference externalScannerSettings;

	
	
	/**
	 * Enabled or disabled by updateBatchScanEnabled. It is bound before the scanner sections so
	 * that it is already set when their handlers run.
	 */
	public CheckBoxPreference batchScanCheckBox;
	public Preference batchPausePreference;
	
	public Preference externalActionPreference;
	public Preference keyReplacementPreference;
	public Preference textShortcutPreference;
	
	public Preference dataModifierPreference;
	
	/**
	 * Bound to the permanent-autoscan key; updateScannerSettingsEnabled toggles whether it is
	 * enabled, and changing it broadcasts an autoscan change.
	 */
	public Preference scannerSettingsPreference;
	
	public KeyboardConfiguration keyboardConfiguration;
	
	/**
	 * Replaced with a new instance on each onResume and unregistered in onPause, so one
	 * registration exists while the screen is in the foreground.
	 */
	public PreferenceActionReceiver scanStateReceiver;
	
	public static final int INITIAL_VALUE = 0;
	
	/**
	 * Stays false while onPreparePreferences feeds initial values through onPreferenceChange. This
	 * suppresses the info dialogs and the list re-check that should only follow user edits.
	 */
	public boolean initialized = false;
	
	/**
	 * Passes the preference XML resource to the superclass, which builds the screen from it.
	 */
	public CameraKeyboardPreferences() {
		super(R.xml.keyboard_preferences);
	}

	
    /**
     * Setup order matters: scanners are registered before any registry lookup, each enable
     * checkbox is bound before its list because the list handler writes to the checkbox, and
     * initialized is set only at the end. The four update calls return early until all four
     * checkboxes exist, so the scanner-dependent enabled states first take effect during the
     * external-scanner section.
     */
    @Override
        public void onPreparePreferences(Bundle savedInstanceState, PreferenceScreen preferenceScreen) {
                // The same preferences object is later passed to migrateLegacySettings, so
                // migration reads and removes keys through it.
                final ResourcePreferences preferences = new ResourcePreferences(this, /* asBatch */true);
                this.settingsStore = CameraConfiguration.getInstance();
                // Must run before the ScannerRegistry lookups below, because the lists and
                // handlers depend on registered scanners.
                this.settingsStore.registerScanners(this);
                this.keyboardConfiguration = new KeyboardConfiguration(preferences);
                
                this.dataModifierPreference = findRequiredPreference(preferenceScreen, BarcodeKbdPreference.KEY_POLICIES, true, false);
                
                this.textShortcutPreference = findAndBindPreference(preferenceScreen, BarcodeKbdPreference.KEY_TEXT_SHORTCUTS, true, this, false, this, false);
                
               
                // Only a change listener is attached; a change to this key sends the autoscan
                // broadcast in onPreferenceChange.
                this.scannerSettingsPreference = findAndBindPreference(preferenceScreen,
                		BarcodeKbdPreference.KEY_PERMANENT_AUTOSCAN, /* attachClickListener */false, this, /* attachChangeListener */true, this, false);

                long batchPause;
                boolean batchEnabled;
                String pref;
                
                
                
                pref = BarcodeKbdPreference.KEY_ZXING_BATCH_ENABLED;
                // The stored flag (default false) is passed to the handler. This key has no branch
                // of its own in onPreferenceChange, so the superclass handles it.
                this.batchScanCheckBox = (CheckBoxPreference) findAndBindPreference(preferenceScreen, pref, /* attachClickListener */false, this, /* attachChangeListener */true, this, false);
                if (this.batchScanCheckBox != null) {
                    batchEnabled = this.settingsStore.preferences.getBoolean(pref, false);
                    onPreferenceChange(this.batchScanCheckBox, batchEnabled);
                }

                pref = BarcodeKbdPreference.KEY_ZXING_BATCH_PAUSE;
                this.batchPausePreference = findAndBindPreference(preferenceScreen, pref, /* attachClickListener */false, this, true, this, false);
                if (this.batchPausePreference != null) {
                    // Reads the stored pause with R.integer.ZXING_BATCH_PAUSE as the fallback,
                    // then passes it to the handler, which formats it into the pause summary.
                    batchPause = this.settingsStore.preferences.getLongResource(pref, R.integer.ZXING_BATCH_PAUSE);
                    onPreferenceChange(this.batchPausePreference, batchPause);
                }

                
                // barcode scanner
                this.barcodeScannerSettings = preferenceScreen.findPreference("BARCODEKBD.BARCODE_SCANNER_PREFERENCES");
                // Looked up by a literal key rather than through findAndBindPreference, so a
                // missing key in the XML would fail here. Its enabled state is set later by the
                // list handler.
                this.barcodeScannerSettings.setOnPreferenceClickListener(new BuyClickListener(this));
                
                this.barcodeScannerCheckBox = (CheckBoxPreference) findAndBindPreference(preferenceScreen, BarcodeKbdPreference.KEY_BARCODE_SCANNER_ENABLED,
                        /* attachClickListener */false, this, /* attachChangeListener */true, this, false);
                if (this.barcodeScannerCheckBox != null) {
                    // The checkbox state is derived from whether a barcode scanner id is stored,
                    // not from the checkbox's own persisted value.
                    onPreferenceChange(this.barcodeScannerCheckBox, this.settingsStore.getDefaultBarcodeScanner(false) != null);
                }
                
                this.barcodeScannerList = (ListPreference) findAndBindPreference(preferenceScreen, BarcodeKbdPreference.KEY_BARCODE_SCANNER, /* attachClickListener */false,
                        this, /* attachChangeListener */true, this, false);
                if (this.barcodeScannerList != null) {
                    // Only scanners with both INTERNAL and BARCODE capability are listed. They are
                    // sorted with a context-aware comparator so the entries appear in a stable
                    // order.
                    final ArrayList<Scanner> list = ScannerRegistry.getInstance().getScanners(
                            EnumSet.of(ScannerCapability.INTERNAL, ScannerCapability.BARCODE));
                    Context ctxt = getApplicationContext();
                    Collections.sort(list, new ScannerComparator(ctxt));
                    final String[] ids = new String[list.size()];
                    final String[] labels = new String[list.size()];
                    // ids and labels are filled index by index, so entry i and entry value i
                    // always describe the same scanner, which ListPreference requires.
                    for (int idx = 0; idx < list.size(); idx++) {
                        ids[idx] = list.get(idx).getId();
                        labels[idx] = list.get(idx).getLabel(this);
                    }
                    this.barcodeScannerList.setEntries(labels);
                    this.barcodeScannerList.setEntryValues(ids);
                    // setValue is skipped when nothing is stored. The handler call below still
                    // runs with null, and that null makes the handler look up and apply a default
                    // scanner.
                    if (this.settingsStore.getDefaultBarcodeScanner(false) != null) {
                        this.barcodeScannerList.setValue(this.settingsStore.getDefaultBarcodeScanner(false));
                    }
                    
                    // Runs the barcode-list branch with the stored id. On an unknown or null id
                    // this can replace the list value with the registry default. While initialized
                    // is false, no dialog is shown.
                    onPreferenceChange(this.barcodeScannerList, this.settingsStore.getDefaultBarcodeScanner(false
));
                }
                
                
                // OCR scanner
                this.ocrScannerSettings = preferenceScreen.findPreference("BARCODEKBD.OCR_SCANNER_PREFERENCES");
                // The OCR group follows the barcode pattern; only the capability set, the
                // stored-id getter and the listener class on the settings entry differ.
                this.ocrScannerSettings.setOnPreferenceClickListener(new ProInfoClickListener(this));
                
                this.ocrScannerCheckBox = (CheckBoxPreference) findAndBindPreference(preferenceScreen, BarcodeKbdPreference.KEY_OCR_SCANNER_ENABLED,
                        /* attachClickListener */false, this, /* attachChangeListener */true, this, false);
                if (this.ocrScannerCheckBox != null) {
                    // The checkbox reflects whether an OCR scanner id is stored.
                    onPreferenceChange(this.ocrScannerCheckBox, this.settingsStore.getOcrScanner(false) != null);
                }
                
                this.ocrScannerList = (ListPreference) findAndBindPreference(preferenceScreen, BarcodeKbdPreference.KEY_OCR_SCANNER, /* attachClickListener */false,
                        this, /* attachChangeListener */true, this, false);
                if (this.ocrScannerList != null) {
                    // Scanners must have both INTERNAL and OCR capability.
                    final ArrayList<Scanner> list = ScannerRegistry.getInstance().getScanners(
                            EnumSet.of(ScannerCapability.INTERNAL, ScannerCapability.OCR));
                    Context ctxt = getApplicationContext();
                    Collections.sort(list, new ScannerComparator(ctxt));
                    final String[] ids = new String[list.size()];
                    final String[] labels = new String[list.size()];
                    for (int idx = 0; idx < list.size(); idx++) {
                        ids[idx] = list.get(idx).getId();
                        labels[idx] = list.get(idx).getLabel(this);
                    }
                    this.ocrScannerList.setEntries(labels);
                    this.ocrScannerList.setEntryValues(ids);
                    if (this.settingsStore.getOcrScanner(false) != null) {
                        this.ocrScannerList.setValue(this.settingsStore.getOcrScanner(false));
                    }
                    
                    // As with barcode, a null or unknown stored id lets the handler fall back to
                    // the registry default for OCR.
                    onPreferenceChange(this.ocrScannerList, this.settingsStore.getOcrScanner(false
));
                }
                
                // NFC reader
                this.nfcScannerSettings = preferenceScreen.findPreference("BARCODEKBD.NFC_SCANNER_PREFERENCES");
                // The NFC group repeats the same steps with the NFC capability.
                this.nfcScannerSettings.setOnPreferenceClickListener(new HelpClickListener(this));
                
                this.nfcScannerCheckBox = (CheckBoxPreference) findAndBindPreference(preferenceScreen, BarcodeKbdPreference.KEY_NFC_SCANNER_ENABLED,
                		/* attachClickListener */false, this, /* attachChangeListener */true, this, false);
                if (this.nfcScannerCheckBox != null) {
                    onPreferenceChange(this.nfcScannerCheckBox, this.settingsStore.getNfcScanner(false) != null);
                }
                
                this.nfcScannerList = (ListPreference) findAndBindPreference(preferenceScreen, BarcodeKbdPreference.KEY_NFC_SCANNER, /* attachClickListener */false,
                        this, /* attachChangeListener */true, this, false);
                if (this.nfcScannerList != null) {
                    // Scanners must have both INTERNAL and NFC capability.
                    final ArrayList<Scanner> list = ScannerRegistry.getInstance().getScanners(
                            EnumSet.of(ScannerCapability.INTERNAL, ScannerCapability.NFC));
                    Context ctxt = getApplicationContext();
                    Collections.sort(list, new ScannerComparator(ctxt));
                    final String[] ids = new String[list.size()];
                    final String[] labels = new String[list.size()];
                    for (int idx = 0; idx < list.size(); idx++) {
                        ids[idx] = list.get(idx).getId();
                        labels[idx] = list.get(idx).getLabel(this);
                    }
                    this.nfcScannerList.setEntries(labels);
                    this.nfcScannerList.setEntryValues(ids);
                    if (this.settingsStore.getNfcScanner(false) != null) {
                        this.nfcScannerList.setValue(this.settingsStore.getNfcScanner(false));
                    }
                    
                    onPreferenceChange(this.nfcScannerList, this.settingsStore.getNfcScanner(false
));
                }
                
                
                
                // external scanner
                this.externalScannerSettings = preferenceScreen.findPreference("BARCODEKBD.EXTERNAL_SCANNER_PREFERENCES");
                
                // The external group is the last to bind its checkbox. From here on, the update
                // methods no longer return early.
                this.externalScannerSettings.setOnPreferenceClickListener(new SupportClickListener(this));
                
                this.externalScannerCheckBox = (CheckBoxPreference) findAndBindPreference(preferenceScreen, BarcodeKbdPreference.KEY_EXTERNAL_SCANNER_ENABLED,
                        /* attachClickListener */false, this, /* attachChangeListener */true, this, false);
                if (this.externalScannerCheckBox != null) {
                    onPreferenceChange(this.externalScannerCheckBox, this.settingsStore.getExternalScanner(false) != null);
                }
                
                this.externalScannerList = (ListPreference) findAndBindPreference(preferenceScreen, BarcodeKbdPreference.KEY_EXTERNAL_SCANNER, /* attachClickListener */false,
                        this, /* attachChangeListener */true, this, false);
                if (this.externalScannerList != null) {
                    final ArrayList<Scanner> list = ScannerRegistry.getInstance().getScanners(
                            EnumSet.of(ScannerCapability.EXTERNAL));
                    Context ctxt = getApplicationContext();
                    Collections.sort(list, new ScannerComparator(ctxt));
                    final String[] ids = new String[list.size()];
                    final String[] labels = new String[list.size()];
                    for (int idx = 0; idx < list.size(); idx++) {
                        ids[idx] = list.get(idx).getId();
                        labels[idx] = list.get(idx).getLabel(this);
                    }
                    this.externalScannerList.setEntries(labels);
                    this.externalScannerList.setEntryValues(ids);
                    if (this.settingsStore.getExternalScanner(false) != null) {
                        this.externalScannerList.setValue(this.settingsStore.getExternalScanner(false));
                    }
                    
                    // This is the first handler call made with all four checkboxes bound, so this
                    // call is where the autoscan and batch-scan entries get their startup enabled
                    // state.
                    onPreferenceChange(this.externalScannerList, this.settingsStore.getExternalScanner(false
));
                }
                
                
                // actions after a scan
                this.externalActionPreference = findAndBindPreference(preferenceScreen, PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION, /* attachClickListener */true,
                        this, /* attachChangeListener */false, this, false);
                // Bound for clicks only; onPreferenceClick opens the replacement-key editor, and
                // onResume refreshes its summary.
                this.keyReplacementPreference = findRequiredPreference(preferenceScreen,
                        PreferencesFilterKeyboard.PREF_SCAN_KEY_REPLACES_KEY, /* attachClickListener */true, /* attachChangeListener */false);
                               
                
                
                // touch noise filter
                final KeyboardConfiguration cfg = KeyboardConfiguration.getInstance();
                Preference touchNoisePref;

                // Neither touch-noise key has its own branch, so both initial values go to
                // super.onPreferenceChange. The values come from the KeyboardConfiguration
                // singleton rather than the keyboardConfiguration field.
                touchNoisePref = findAndBindPreference(preferenceScreen, PreferencesFilterKeyboard.PREF_TOUCH_NOISEFILTER_DISTANCE, /* attachClickListener */false, this,
                        /* attachChangeListener */true, this, false);
                if (touchNoisePref != null) {
                    onPreferenceChange(touchNoisePref, cfg.touchNoiseThresholdDistance());
                }

                touchNoisePref = findAndBindPreference(preferenceScreen, PreferencesFilterKeyboard.PREF_TOUCH_NOISEFILTER_TIME, /* attachClickListener */false, this,
                        /* attachChangeListener */true, this, false);
                if (touchNoisePref != null) {
                    onPreferenceChange(touchNoisePref, cfg.touchNoiseThresholdTime());
                }
                
                // Runs after all bindings, so migrated values land in the store after the screen
                // has already shown its initial state.
                migrateLegacySettings(preferences);
                
        // Started once per setup, after migration and before initialized is set.
        AppLoader
                        .startLoading(this);
                
                // From now on, handler calls count as user edits: dialogs may appear, and enabling
                // a checkbox re-checks its list.
                initialized = true;
        }
	
	
	
    // Moves the settings of older versions to the current keys
    public void migrateLegacySettings(ResourcePreferences preferences) {
        // Migration runs only when the package name has this prefix; any other package skips it.
        if (super.getPackageName().startsWith("com.android.inputmethod.latin")) {

            if (preferences.preferences.contains("BC_CAMERA_SCANNER_ALWAYS_PAUSE")) {
                // Copies the old value under the new batch-pause key, parsing it with a null
                // fallback, and then removes the old key. A later screen open finds no old key and
                // skips this block.
                this.settingsStore.preferences.putLongValue(BarcodeKbdPreference.KEY_ZXING_BATCH_PAUSE, AppUtils.parseLongOrDefault(
                        preferences.preferences.getString("BC_CAMERA_SCANNER_ALWAYS_PAUSE", null), null));
                // The removal is only staged on the editor until commit, and it targets the passed
                // preferences, not settingsStore.preferences.
                preferences.getEditor().remove("BC_CAMERA_SCANNER_ALWAYS_PAUSE");
                preferences.commit();
            }

            if (preferences.preferences.contains("BC_CAMERA_SCANNER_ALWAYS_ON")) {
                // Same move for the batch-enabled flag: write to the new key, then remove the old
                // one and commit.
                this.settingsStore.preferences.putBooleanValue(BarcodeKbdPreference.KEY_ZXING_BATCH_ENABLED,
                        preferences.getBooleanOrDefault("BC_CAMERA_SCANNER_ALWAYS_ON", null));
                preferences.getEditor().remove("BC_CAMERA_SCANNER_ALWAYS_ON");
                preferences.commit();
            }

        }
    }
    
    /**
     * Chooses one of three summaries. With no external action, it shows a no-action text. With the
     * component list still loading, it shows a loading text. Otherwise it shows the selected
     * component's name.
     */
    public final void updateExternalActionSummary() {
        if (this.keyboardConfiguration.isExternalActionEnabled()) {
            if (this.keyboardConfiguration.isExternalActionComponentListLoaded()) {
                final ResolvedActivity actionComponent = this.keyboardConfiguration.getExternalActionComponentSelected();
                // A loaded list with no matching selection shows the literal "<INVALID>" in the
                // formatted summary instead of failing.
                final String label = (actionComponent == null) ? "<INVALID>" : actionComponent.getName();
                this.externalActionPreference.setSummary(getString(R.string.keyboard_preferences_external_action_summary, label));

            } else {
                this.externalActionPreference.setSummary(R.string.keyboard_preferences_external_action_summary_loading);
            }

        } else {
            this.externalActionPreference.setSummary(R.string.keyboard_preferences_external_action_summary_no_action);
        }
    }
    
	/**
	 * Enables the autoscan entry when at least one active scanner reports requiresSetup(). A
	 * scanner counts as active when its enable state is true and its stored id resolves in the
	 * registry.
	 */
	public void updateScannerSettingsEnabled(Boolean barcodeScannerValue, Boolean ocrScannerValue, Boolean nfcScannerValue, Boolean externalScannerValue) {
		// During setup, this guard makes the method a no-op until all four checkboxes have been
		// bound.
		if (this.barcodeScannerCheckBox == null || this.ocrScannerCheckBox == null || this.nfcScannerCheckBox == null || this.externalScannerCheckBox == null) {
			return;
		}
		// A non-null argument overrides the checkbox. Android calls a change listener before the
		// checkbox stores its new value, so isChecked() would still return the old state. Example:
		// ticking OCR passes ocrScannerValue=TRUE while the other three are read from their
		// checkboxes.
		final boolean barcodeScan = barcodeScannerValue != null ? barcodeScannerValue : this.barcodeScannerCheckBox.isChecked();
		final boolean ocrScan = ocrScannerValue != null ? ocrScannerValue : this.ocrScannerCheckBox.isChecked();
		final boolean nfcScan =nfcScannerValue != null ? nfcScannerValue : this.nfcScannerCheckBox.isChecked();
		final boolean externalScan = externalScannerValue != null ? externalScannerValue : this.externalScannerCheckBox.isChecked();
		final ScannerRegistry registry = ScannerRegistry.getInstance();
		// A disabled kind, or an id the registry cannot resolve, yields null and so adds nothing
		// to the OR below.
		final Scanner barcodeScanner = !barcodeScan ? null : registry.getScanner(this.settingsStore.getDefaultBarcodeScanner(true));
		final Scanner ocrScanner = !ocrScan ? null : registry.getScanner(this.settingsStore.getOcrScanner(true));
		final Scanner nfcScanner = !nfcScan ? null : registry.getScanner(this.settingsStore.getNfcScanner(true));
		final Scanner externalScanner = !externalScan ? null : registry.getScanner(this.settingsStore.getExternalScanner(true));
		
		
		
		// Example: barcode on with a scanner where requiresSetup() is false, and OCR on with one
		// where it is true; the result is false || true, so the entry is enabled.
		boolean enabled = (barcodeScanner != null && barcodeScanner.requiresSetup()) || (ocrScanner != null && ocrScanner.requiresSetup()) || (nfcScanner != null && nfcScanner.requiresSetup()) 
				          || (externalScanner != null && externalScanner.requiresSetup());
		this.scannerSettingsPreference.setEnabled(enabled);
	}
	
	   /**
	    * Uses the same inputs and resolution as updateScannerSettingsEnabled, but tests
	    * isSelectable() and applies the result to the batch-scan checkbox.
	    */
	   public final void updateBatchScanEnabled(Boolean barcodeScannerValue, Boolean ocrScannerValue, Boolean nfcScannerValue, Boolean externalScannerValue) {
      if (this.barcodeScannerCheckBox == null || this.ocrScannerCheckBox == null || this.nfcScannerCheckBox == null || this.externalScannerCheckBox == null) {
         return;
      }
      final boolean barcodeScan = barcodeScannerValue != null ? barcodeScannerValue : this.barcodeScannerCheckBox.isChecked();
      final boolean ocrScan = ocrScannerValue != null ? ocrScannerValue : this.ocrScannerCheckBox.isChecked();
      final boolean nfcScan =nfcScannerValue != null ? nfcScannerValue : this.nfcScannerCheckBox.isChecked();
      final boolean externalScan = externalScannerValue != null ? externalScannerValue : this.externalScannerCheckBox.isChecked();
      final ScannerRegistry registry = ScannerRegistry.getInstance();
      final Scanner barcodeScanner = !barcodeScan ? null : registry.getScanner(this.settingsStore.getDefaultBarcodeScanner(true));
      final Scanner ocrScanner = !ocrScan ? null : registry.getScanner(this.settingsStore.getOcrScanner(true));
      final Scanner nfcScanner = !nfcScan ? null : registry.getScanner(this.settingsStore.getNfcScanner(true));
      final Scanner externalScanner = !externalScan ? null : registry.getScanner(this.settingsStore.getExternalScanner(true));
      
      
      
      // If no active scanner is selectable, batch scanning is disabled. With all four kinds off,
      // every scanner is null and the result is false.
      boolean enabled = (barcodeScanner != null && barcodeScanner.isSelectable()) || (ocrScanner != null && ocrScanner.isSelectable()) || (nfcScanner != null && nfcScanner.isSelectable()) 
                        || (externalScanner != null && externalScanner.isSelectable());
      this.batchScanCheckBox.setEnabled(enabled);
   }
	

    /**
     * Dialog id 100 builds a single-choice list for the search key; any other id goes to the
     * superclass.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
        case 100: {
            final ResetDialogOkListener listener = new ResetDialogOkListener(this, BarcodeKbdPreference.KEY_SEARCH);
            // Checks that the listener bound to the search key and has preferences before
            // building; otherwise it throws instead of showing a dialog that cannot save.
            if (listener.key == null || !listener.key.equals(BarcodeKbdPreference.KEY_SEARCH)) {
                throw new RuntimeException("Unexpected key " + listener.key);
            }
            Objects.requireNonNull(listener.preferences);
            final Context context = listener.context;
            final String title = context.getString(R.string.barcodekbd_preferences_key_search_title);
            // Item 0 is preselected and the listener handles the choice. Cancel has no listener,
            // so it only closes the dialog.
            return new AlertDialog.Builder(context).setTitle(title)
                    .setSingleChoiceItems(R.array.barcodekbd_preferences_key_search_entries, 0, listener)
                    .setNegativeButton(android.R.string.cancel, null).setCancelable(true).create();
        }
        default:
            return super.onCreateDialog(id);
        }
    }

	/**
	 * Balances the registration made in onResume. Without it, the receiver would keep a reference
	 * to this activity after it leaves the foreground.
	 */
	@Override
	public void onPause() {		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.scanStateReceiver);
		super.onPause();
	}
	
	/**
	 * Returns true for every key handled here, which lets the framework store the new value. It is
	 * also called directly during setup and recursively, and those calls only refresh the UI. Each
	 * list branch resolves the id, falls back to a registry default if needed, updates enabled
	 * states, and can show a dialog summarising the scanner's limits.
	 */
	@Override
	public boolean onPreferenceChange(final Preference pref, final Object newValue) {
		 final ScannerRegistry registry = ScannerRegistry.getInstance();              


		
		// Branches compare the key with equals, so getKey() must be non-null for every preference
		// routed here.
		final String key = pref.getKey();
		if (key.equals(BarcodeKbdPreference.KEY_BARCODE_SCANNER)) {
			// newValue may be null when nothing is stored; in that case the lookup runs with a
			// null id.
			final String newScanner = newValue == null ? null : newValue.toString();
			final Scanner scannerObj = registry.getScanner(newScanner);
			
			// An unresolved id unticks the checkbox before deciding whether to retry with the
			// registry default.
			if (scannerObj == null) {
				/* scanner not available - or not set yet */
				this.barcodeScannerCheckBox.setChecked(false);
                final Scanner defaultScanner = ScannerRegistry.getInstance().findDefaultScanner(getApplicationContext(), EnumSet.of(ScannerCapability.INTERNAL, ScannerCapability.BARCODE));
                final String defaultScannerId = defaultScanner != null ? defaultScanner.getId() : null;
                // The retry runs only when the default differs from newValue. Stored null with
                // default "d": the first clause holds, so it recurses with "d". Stored "x" with no
                // default: the second clause holds, so it recurses with null. Stored "d" equal to
                // the default: all clauses are false, so it shows the unavailable summary. The
                // second clause catches a null default before equals() is reached, and the
                // recursive call always lands in the else branch if its id is still unresolved.
                if (defaultScannerId != null && newValue == null || defaultScannerId == null && newValue != null || newValue != null
                     && !defaultScannerId.equals(newValue)) {
                  this.barcodeScannerList.setValue(defaultScannerId);
                  // The nested call performs the enabled-state and summary updates, so this level
                  // returns immediately without repeating them.
                  return onPreferenceChange(pref, defaultScannerId);
               } else {
                  this.barcodeScannerCheckBox.setSummaryOff(R.string.barcodekbd_preferences_barcode_scanner_unavailable);
                  this.barcodeScannerList.setSummary("");
               }
			}
			// Null arguments make both methods read all four checkboxes, which now include any
			// setChecked(false) made above.
			updateScannerSettingsEnabled(null, null, null, null);
	         updateBatchScanEnabled(null, null, null, null);
	         // Both the checkbox and the settings entry are disabled when no scanner resolves. The
	         // settings entry also needs the scanner to provide a settings intent.
	         this.barcodeScannerCheckBox.setEnabled(scannerObj != null);
	         this.barcodeScannerSettings.setEnabled(scannerObj != null && scannerObj.getSettingsIntent(this) != null);
            // The dialog text starts with the scanner's own summary. Example: summary "S", no
            // setup and not selectable gives "S\n\n" + autoscan note + "\n" + batch note.
            StringBuffer summary = new StringBuffer(scannerObj != null && scannerObj.getSummary(this) != null ? scannerObj.getSummary(this) : "");
            if (scannerObj != null && !scannerObj.requiresSetup()) {
               summary.append(summary.length() > 0 ? "\n\n" : "").append(
                  getString(R.string.barcodekbd_preferences_permanent_autoscan_summary_not_supported));
            }

            if (scannerObj != null && !scannerObj.isSelectable()) {
               summary.append(summary.length() > 0 ? "\n" : "").append(
                  getString(R.string.barcodekbd_preferences_batchscan_not_supported));
            }

            // Only user-driven changes show the dialog; the initial setup calls are silent.
            if (summary.length() > 0 && initialized) {
               new AlertDialog.Builder(this).setMessage(summary.toString()).show();
            }
			
		} else if (key.equals(BarcodeKbdPreference.KEY_BARCODE_SCANNER_ENABLED)) {
            // When the user ticks the box, the current list value is re-run through the list
            // branch, so an unresolved scanner is replaced by the default or reported.
            if(initialized && (Boolean) newValue){
               if(barcodeScannerList != null){
               onPreferenceChange(barcodeScannerList, this.barcodeScannerList.getValue());
               }
            }
            
            // newValue is cast to Boolean, so this key must be a checkbox. The cast value
            // overrides the stale isChecked() in both update methods.
            updateScannerSettingsEnabled((Boolean) newValue, null, null, null);
            updateBatchScanEnabled((Boolean) newValue, null, null, null);
            
        } else if (key.equals(BarcodeKbdPreference.KEY_OCR_SCANNER)) {
            // The OCR branch matches the barcode branch step for step, using the OCR capability
            // set and OCR views.
            final String newScanner = newValue == null ? null : newValue.toString();
            final Scanner scannerObj = registry.getScanner(newScanner);
            
            if (scannerObj == null) {
                this.ocrScannerCheckBox.setChecked(false);          
                final Scanner defaultScanner = ScannerRegistry.getInstance().findDefaultScanner(getApplicationContext(), EnumSet.of(ScannerCapability.INTERNAL, ScannerCapability.OCR));
                final String defaultScannerId = defaultScanner != null ? defaultScanner.getId() : null;
                if (defaultScannerId != null && newValue == null || defaultScannerId == null && newValue != null || newValue != null
                     && !defaultScannerId.equals(newValue)) {
                  this.ocrScannerList.setValue(defaultScannerId);
                  return onPreferenceChange(pref, defaultScannerId);
               } else {
                  this.ocrScannerCheckBox.setSummaryOff(R.string.barcodekbd_preferences_ocr_scanner_unavailable);
                  this.ocrScannerList.setSummary("");
               }
            }
            updateScannerSettingsEnabled(null, null, null, null);
            updateBatchScanEnabled(null, null, null, null);
            this.ocrScannerCheckBox.setEnabled(scannerObj != null);
            this.ocrScannerSettings.setEnabled(scannerObj != null && scannerObj.getSettingsIntent(this) != null);
            StringBuffer summary = new StringBuffer(scannerObj != null && scannerObj.getSummary(this) != null ? scannerObj.getSummary(this) : "");
            if (scannerObj != null && !scannerObj.requiresSetup()) {
               summary.append(summary.length() > 0 ? "\n\n" : "").append(
                  getString(R.string.barcodekbd_preferences_permanent_autoscan_summary_not_supported));
            }

            if (scannerObj != null && !scannerObj.isSelectable()) {
               summary.append(summary.length() > 0 ? "\n" : "").append(
                  getString(R.string.barcodekbd_preferences_batchscan_not_supported));
            }

            if (summary.length() > 0 && initialized) {
               new AlertDialog.Builder(this).setMessage(summary.toString()).show();
            }
            
        } else if (key.equals(BarcodeKbdPreference.KEY_OCR_SCANNER_ENABLED)) {
            // Ticking the OCR box re-validates the selected OCR scanner.
            if(initialized && (Boolean) newValue){
               if(ocrScannerList != null){
               onPreferenceChange(ocrScannerList, this.ocrScannerList.getValue());
               }
            }
        
            updateScannerSettingsEnabled(null, (Boolean) newValue, null, null);
            updateBatchScanEnabled(null, (Boolean) newValue, null, null);
        
         } else if (key.equals(BarcodeKbdPreference.KEY_NFC_SCANNER)) {
            // The NFC branch repeats the same fallback and summary logic with the NFC capability
            // set.
            final String newScanner = newValue == null ? null : newValue.toString();
            final Scanner scannerObj = registry.getScanner(newScanner);
            
            if (scannerObj == null) {
                this.nfcScannerCheckBox.setChecked(false);          
                final Scanner defaultScanner = ScannerRegistry.getInstance().findDefaultScanner(getApplicationContext(), EnumSet.of(ScannerCapability.INTERNAL, ScannerCapability.NFC));
                final String defaultScannerId = defaultScanner != null ? defaultScanner.getId() : null;
                if (defaultScannerId != null && newValue == null || defaultScannerId == null && newValue != null || newValue != null
                     && !defaultScannerId.equals(newValue)) {
                  this.nfcScannerList.setValue(defaultScannerId);
                  return onPreferenceChange(pref, defaultScannerId);
               } else {
                  this.nfcScannerCheckBox.setSummaryOff(R.string.barcodekbd_preferences_nfc_reader_unavailable);
                  this.nfcScannerList.setSummary("");
               }
            }
            updateScannerSettingsEnabled(null, null, null, null);
            updateBatchScanEnabled(null, null, null, null);
            this.nfcScannerCheckBox.setEnabled(scannerObj != null);
            this.nfcScannerSettings.setEnabled(scannerObj != null && scannerObj.getSettingsIntent(this) != null);
            StringBuffer summary = new StringBuffer(scannerObj != null && scannerObj.getSummary(this) != null ? scannerObj.getSummary(this) : "");
            if (scannerObj != null && !scannerObj.requiresSetup()) {
               summary.append(summary.length() > 0 ? "\n\n" : "").append(
                  getString(R.string.barcodekbd_preferences_permanent_autoscan_summary_not_supported));
            }

            if (scannerObj != null && !scannerObj.isSelectable()) {
               summary.append(summary.length() > 0 ? "\n" : "").append(
                  getString(R.string.barcodekbd_preferences_batchscan_not_supported));
            }

            if (summary.length() > 0 && initialized) {
               new AlertDialog.Builder(this).setMessage(summary.toString()).show();
            }
            
        } else if (key.equals(BarcodeKbdPreference.KEY_NFC_SCANNER_ENABLED)) {
            // Ticking the NFC box re-validates the selected NFC reader.
            if(initialized && (Boolean) newValue){
               if(nfcScannerList != null){
               onPreferenceChange(nfcScannerList, this.nfcScannerList.getValue());
               }
            }
        
            updateScannerSettingsEnabled(null, null, (Boolean) newValue, null);
            updateBatchScanEnabled(null, null, (Boolean) newValue, null);
        
         // external scanner
		} else if (key.equals(BarcodeKbdPreference.KEY_EXTERNAL_SCANNER)) {
            // The external branch is the same, except that the default comes from scanners with
            // only the EXTERNAL capability.
            final String newScanner = newValue == null ? null : newValue.toString();
            final Scanner scannerObj = registry.getScanner(newScanner);
            
            if (scannerObj == null) {
                this.externalScannerCheckBox.setChecked(false);
                final Scanner defaultScanner = ScannerRegistry.getInstance().findDefaultScanner(getApplicationContext(), EnumSet.of(ScannerCapability.EXTERNAL));
                final String defaultScannerId = defaultScanner != null ? defaultScanner.getId() : null;
                if (defaultScannerId != null && newValue == null || defaultScannerId == null && newValue != null || newValue != null
                     && !defaultScannerId.equals(newValue)) {
                  this.externalScannerList.setValue(defaultScannerId);
                  return onPreferenceChange(pref, defaultScannerId);
               } else {
                  this.externalScannerCheckBox.setSummaryOff(R.string.barcodekbd_preferences_external_scanner_unavailable);
                  this.externalScannerList.setSummary("");
               }
            }
            updateScannerSettingsEnabled(null, null, null, null);
            updateBatchScanEnabled(null, null, null, null);
            this.externalScannerCheckBox.setEnabled(scannerObj != null);
            this.externalScannerSettings.setEnabled(scannerObj != null && scannerObj.getSettingsIntent(this) != null);
            StringBuffer summary = new StringBuffer(scannerObj != null && scannerObj.getSummary(this) != null ? scannerObj.getSummary(this) : "");
            if (scannerObj != null && !scannerObj.requiresSetup()) {
               summary.append(summary.length() > 0 ? "\n\n" : "").append(
                  getString(R.string.barcodekbd_preferences_permanent_autoscan_summary_not_supported));
            }

            if (scannerObj != null && !scannerObj.isSelectable()) {
               summary.append(summary.length() > 0 ? "\n" : "").append(
                  getString(R.string.barcodekbd_preferences_batchscan_not_supported));
            }

            if (summary.length() > 0 && initialized) {
               new AlertDialog.Builder(this).setMessage(summary.toString()).show();
            }
			
		} else if (key.equals(BarcodeKbdPreference.KEY_EXTERNAL_SCANNER_ENABLED)) {
			  // Same re-check for the external scanner, using the list's current value.
			  if(initialized && (Boolean) newValue){
		            if(externalScannerList != null){
		            final String currentValue = this.externalScannerList.getValue();
		            onPreferenceChange(externalScannerList, currentValue );
		            }
		         }
			
			
			updateScannerSettingsEnabled(null, null, null, (Boolean) newValue);
			updateBatchScanEnabled(null, null, null, (Boolean) newValue);
            
		} else if (key.equals(BarcodeKbdPreference.KEY_ZXING_BATCH_PAUSE)) {
			// The pause value, stored or user-entered, is formatted into the summary string.
			this.batchPausePreference.setSummary(getString(R.string.barcodekbd_preferences_batch_pause_summary, newValue));
		} else if (key.equals(BarcodeKbdPreference.KEY_PERMANENT_AUTOSCAN)) {
			// Only notifies local listeners of the change; the new value itself is not put into
			// the intent.
			Intent intent = new Intent(BarcodeIntentFilter.ACTION_CHANGE_AUTOSCAN_PREFERENCE);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} else {
			// Covers keys without a branch here, such as the batch-enabled flag and the
			// touch-noise values.
			super.onPreferenceChange(pref, newValue);
		}
		
		return true;
	}
	
	   /**
	    * Opens the editor screen matching the clicked preference. The data-modifier case returns
	    * true right away. The other cases also pass the click to the superclass, so its handling
	    * still runs after the launch.
	    */
	   @Override
	    public boolean onPreferenceClick(Preference preference) {  

	        if (preference == this.dataModifierPreference) {
	            startActivity(new Intent(this, DataModifierListEditor.class));
	            // Returning here keeps super.onPreferenceClick from seeing this preference.
	            return true;
	        } else if (preference == this.keyReplacementPreference) {
	            final Intent launchIntent = new Intent(this, KeyReplacementPreferencesActivity.class);
	            startActivity(launchIntent);
	        } else if (preference == this.textShortcutPreference) {
	            startActivity(new Intent(this, TextShortcutListActivity.class));
	        } else if (preference == this.externalActionPreference) {
	            startActivity(new Intent(this, ExternalActionActivity.class));
	        } 
	        
	        // Reached by every preference except the data-modifier one; the superclass result
	        // becomes the return value.
	        return super.onPreferenceClick(preference);
	    }
	
	/**
	 * Runs on every resume: it adds license entries if absent, refreshes the two summaries that
	 * depend on other screens, and registers for the app-list-loaded broadcast.
	 */
	@Override
	public void onResume() {

	    super.onResume();

		  final PreferenceScreen preferenceScreen = getPreferenceScreen();
		  
		  
		  // The license category holds a purchase entry when billing is available, or a
		  // license-status entry otherwise; both are keyed, so neither is added twice.
		  if (((TApplication)getApplication()).isBillingAvailable()) {
			    PreferenceCategory pref = (PreferenceCategory) findPreference("PREF_CATEGORY_LICENSE");
	            if (pref == null) {
	                pref = new PreferenceCategory(preferenceScreen.getContext());
	                pref.setKey("PREF_CATEGORY_LICENSE");
	                pref.setTitle(getString(R.string.commons_preferences_license_status_category));
	                // An order of -5000 sorts the category ahead of preferences that keep the
	                // default order, which places it at the top of the screen.
	                pref.setOrder(-5000);
	                preferenceScreen.addPreference(pref);
	            }
	            // The entry is built only once. Its title and summary reflect hasLicense() when it
	            // is created and are not updated on later resumes.
	            if (pref.findPreference("PREF_IN_APP_BILLING") == null) {
	                final Preference billingControl = new Preference(this);
	                billingControl.setOrder(-5000);
	               
	                if (((TApplication)this.getApplication()).getBilling().hasLicense()) {
	                    billingControl.setTitle(R.string.barcode_scanner_demo_buy_title_purchased);
	                    billingControl.setSummary(R.string.barcode_scanner_demo_buy_summary_purchased);
	                } else {
	                    billingControl.setTitle(R.string.barcode_scanner_demo_buy_title);
	                    billingControl.setSummary(R.string.barcode_scanner_demo_buy_summary);
	                }
	               
	               billingControl.setKey("PREF_IN_APP_BILLING");
	               billingControl.setOnPreferenceClickListener(new IabListClickListener(this, this));
	               
	               pref.addPreference(billingControl);
	            }
				
			}else {
				    PreferenceCategory pref = (PreferenceCategory) findPreference("PREF_CATEGORY_LICENSE");
		            if (pref == null) {
		                pref = new PreferenceCategory(preferenceScreen.getContext());
		                pref.setKey("PREF_CATEGORY_LICENSE");
		                pref.setTitle(getString(R.string.commons_preferences_license_status_category));
		                pref.setOrder(-5000);
		                preferenceScreen.addPreference(pref);
		            }
		            // The non-billing path adds a fixed license-status entry whose click goes to
		            // CommonPrefsClickListener.
		            if (pref.findPreference("PREF_MOAS_LICENSE") == null) {
		                final Preference licenseControl = new Preference(this);
		                licenseControl.setOrder(-5000);
		               
		                licenseControl.setTitle(R.string.commons_preferences_license_status_title);
		                licenseControl.setSummary(R.string.commons_preferences_license_status_summary);
		             
		                licenseControl.setKey("PREF_MOAS_LICENSE");
		                licenseControl.setOnPreferenceClickListener(new CommonPrefsClickListener(this));
		               
		                pref.addPreference(licenseControl);
		            }
			}
		 
		// Refreshed here because the replacement-key list can change in the editor launched from
		// onPreferenceClick. An empty or null string shows the empty-state text.
		final String keysAsString = this.keyboardConfiguration.getScanKeyReplaceListAsString();
		if (TextUtils.isEmpty(keysAsString)) {
			this.keyReplacementPreference.setSummary(getString(R.string.keyboard_preferences_replacement_keys_summary_empty));
		} else {
			this.keyReplacementPreference.setSummary(getString(R.string.keyboard_preferences_replacement_keys_summary, keysAsString));
		}
		
		updateExternalActionSummary();

		// refreshes the external action summary once the app list is loaded
		this.scanStateReceiver = new PreferenceActionReceiver(this, null);
		// Registered after the summary update, so if loading finishes later, the broadcast prompts
		// another refresh through the receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(this.scanStateReceiver,
		        new IntentFilter(AppListLoader.dataLoadFinishedAction));
		
	}

	
}
