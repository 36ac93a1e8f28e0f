/*
 * Builds the camera scanner settings screen and connects each preference on it to a
 * ScannerPreferences controller. onPreparePreferences creates that controller and gives it the
 * shared ScannerRegistry. It then looks up each preference by key, sets its starting value from
 * the controller or from resource-backed settings, and stores the preference on a controller field
 * for later updates. When the screen has a scanner list, most entries are made to depend on it.
 * onLicenseRefresh reads prefController, so it needs onPreparePreferences to have run first. It
 * refreshes the focus, flash and delay states and removes the orientation entry at most once per
 * instance.
 */
package com.milerio.zxing.client.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import app.preference.ResourcePreferences;
import app.support.CameraUtils;
import app.barcode.scanner.BarcodeScanner;
import app.barcode.scanner.ScannerLaunchListener;
import app.barcode.scanner.ScannerPreferences;
import app.barcode.scanner.ScannerRegistry;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.barcodekbd.demo.R;

import static com.mirezo.barcode.reader.zxing.settings.ScannerPreferences.*;

public class CameraScannerInternalExtendedPreferences extends CommonPreferences {

   /**
    * Handles preferences for camera scanner.
    */
   public ScannerPreferences prefController;

   /**
    * Tells if the orientation preference has been handled.
    */
   public boolean orientationHandled;

   /**
    * Create an instance.
    */
   public CameraScannerInternalExtendedPreferences() {
      // The XML resource passed here defines the preference hierarchy that onPreparePreferences
      // later searches by key.
      super( R.xml.camera_scanner_internal_activity );

      this.prefController = null;

      // Starts false so that onLicenseRefresh carries out its orientation handling only once.
      this.orientationHandled = false;
   }

   @Override
   public void onPreparePreferences( final Bundle saved, final PreferenceScreen preferences ) {
      ScannerPreferences controller = new ScannerPreferences( this, new ResourcePreferences( this, true ) );
      // The registry is created lazily and shared by every instance through the static field, so
      // the scanner list is built from a single registry.
      if ( ScannerRegistry.instance == null )
         ScannerRegistry.instance = new ScannerRegistry( controller.appContext );
      controller.registry = ScannerRegistry.instance;
      this.prefController = controller;

      Context context = preferences.getContext();
      // Stays true while the preferences are populated, including the onPreferenceChange calls
      // below, and is reset to false at the end of this method.
      controller.scannerDialogShown = true;
      // Preferences only depend on the scanner selection if the screen offers one.
      boolean hasScannerSelection = preferences.findPreference( CAMERA_SCANNER ) != null;
      // Later decides whether the scanner list is enabled and which summary it shows.
      controller.cameraAvailable = CameraUtils.hasCamera( context );

      // Every binding is checked for null because the screen may not contain that key. The casts
      // assume the XML declares the matching preference type, or a ClassCastException follows.
      Preference autoFocus = controller.bindPreference( preferences, AUTO_FOCUS_ENABLED );
      if ( autoFocus != null ) {
         // The dependency is set only when the scanner key exists, because Android throws when it
         // cannot find a dependency key on the screen.
         if ( hasScannerSelection )
            autoFocus.setDependency( CAMERA_SCANNER );
         ( (CheckBoxPreference)autoFocus ).setChecked( controller.isAutoFocus() );
      }
      // Stored even when null, so controller code sees a null field for any preference that is
      // absent.
      controller.autoFocusPref = autoFocus;

      Preference focusMode = controller.bindPreference( preferences, AUTO_FOCUS_MODE );
      if ( focusMode != null && hasScannerSelection )
         focusMode.setDependency( CAMERA_SCANNER );
      controller.focusModePref = focusMode;

      Preference autoFocusDelay = controller.bindPreference( preferences, AUTO_FOCUS_DELAY );
      if ( autoFocusDelay != null ) {
         if ( hasScannerSelection )
            autoFocusDelay.setDependency( CAMERA_SCANNER );
         controller.focusDelayPref = autoFocusDelay;
         // The summary is formatted with the stored delay, which defaults to the integer resource
         // when no value is saved.
         autoFocusDelay.setSummary( context.getString( R.string.zxing_preferences_auto_focus_delay_summary,
               controller.settings.getLongResource( AUTO_FOCUS_DELAY, R.integer.ZXING_AUTO_FOCUS_DELAY ) ) );
      }

      // Found directly rather than through the controller and never stored on it. Its checkbox
      // state is what batchPause depends on below.
      Preference batchEnabled = preferences.findPreference( BATCH_ENABLED );
      if ( batchEnabled != null ) {
         if ( hasScannerSelection )
            batchEnabled.setDependency( CAMERA_SCANNER );
         ( (CheckBoxPreference)batchEnabled ).setChecked( controller.settings.getBooleanResource( BATCH_ENABLED, R.bool.ZXING_BATCH_ENABLED ) );
      }

      Preference batchPause = controller.bindPreference( preferences, BATCH_PAUSE );
      if ( batchPause != null ) {
         // This dependency is not guarded. Unchecking batch mode disables the pause entry.
         batchPause.setDependency( BATCH_ENABLED );
         long pause = controller.settings.getLongResource( BATCH_PAUSE, R.integer.ZXING_BATCH_PAUSE );
         ( (EditTextPreference)batchPause ).setText( String.valueOf( pause ) );
         // The loaded value goes through the controller's change handler, so the same logic runs
         // for the starting value as for a user edit.
         controller.onPreferenceChange( batchPause, pause );
      }

      // The SILENT_SCAN entry is kept as beep and stored in the controller's beepPref.
      Preference beep = controller.bindPreference( preferences, SILENT_SCAN );
      if ( beep != null && hasScannerSelection )
         beep.setDependency( CAMERA_SCANNER );
      controller.beepPref = beep;

      Preference vibrate = controller.bindPreference( preferences, VIBRATE );
      if ( vibrate != null && hasScannerSelection )
         vibrate.setDependency( CAMERA_SCANNER );
      controller.vibratePref = vibrate;

      Preference flash = controller.bindPreference( preferences, FLASH_ENABLED );
      if ( flash != null ) {
         if ( hasScannerSelection )
            flash.setDependency( CAMERA_SCANNER );
         ( (CheckBoxPreference)flash ).setChecked( controller.isFlashEnabled() );
      }
      controller.flashPref = flash;

      Preference flashLegacy = controller.bindPreference( preferences, FLASH_LEGACY_MODE );
      if ( flashLegacy != null ) {
         if ( hasScannerSelection )
            flashLegacy.setDependency( CAMERA_SCANNER );
         ( (CheckBoxPreference)flashLegacy ).setChecked( controller.isFlashLegacyMode() );
      }
      controller.flashLegacyPref = flashLegacy;

      Preference metering = controller.bindPreference( preferences, METERING );
      if ( metering != null ) {
         if ( hasScannerSelection )
            metering.setDependency( CAMERA_SCANNER );
         ( (CheckBoxPreference)metering ).setChecked( controller.isMetering() );
      }
      controller.meteringPref = metering;

      Preference sceneMode = controller.bindPreference( preferences, BARCODE_SCENE_MODE );
      if ( sceneMode != null ) {
         if ( hasScannerSelection )
            sceneMode.setDependency( CAMERA_SCANNER );
         ( (CheckBoxPreference)sceneMode ).setChecked( controller.isBarcodeSceneMode() );
      }
      controller.sceneModePref = sceneMode;

      Preference frontCamera = controller.bindPreference( preferences, FRONT_CAMERA );
      if ( frontCamera != null ) {
         if ( hasScannerSelection )
            frontCamera.setDependency( CAMERA_SCANNER );
         ( (CheckBoxPreference)frontCamera ).setChecked( controller.isFrontCamera() );
      }
      controller.frontCameraPref = frontCamera;

      Preference invertScan = controller.bindPreference( preferences, INVERT_SCAN );
      if ( invertScan != null ) {
         if ( hasScannerSelection )
            invertScan.setDependency( CAMERA_SCANNER );
         ( (CheckBoxPreference)invertScan ).setChecked( controller.isInvertScan() );
      }
      controller.invertScanPref = invertScan;

      // Read straight from the settings with a boolean resource default instead of a controller
      // getter.
      Preference exposure = controller.bindPreference( preferences, EXPOSURE );
      if ( exposure != null ) {
         if ( hasScannerSelection )
            exposure.setDependency( CAMERA_SCANNER );
         ( (CheckBoxPreference)exposure ).setChecked( controller.settings.getBooleanResource( EXPOSURE, R.bool.ZXING_EXPOSURE ) );
      }
      controller.exposurePref = exposure;

      Preference continuousFocus = controller.bindPreference( preferences, CONTINUOUS_FOCUS );
      if ( continuousFocus != null ) {
         if ( hasScannerSelection )
            continuousFocus.setDependency( CAMERA_SCANNER );
         ( (CheckBoxPreference)continuousFocus ).setChecked( controller.isContinuousFocus() );
      }
      controller.continuousFocusPref = continuousFocus;

      Preference charset = controller.bindPreference( preferences, DEFAULT_CHARSET );
      // Declared outside the scanner block because the scanner settings entry uses scanner too.
      // Both stay null when the screen has no scanner list.
      BarcodeScanner scanner = null;
      String selectedKey = null;
      if ( charset != null ) {
         String[] charsetValues = context.getResources().getStringArray( R.array.zxing_preferences_charset_entryValues );
         String currentCharset = controller.getDefaultCharset();
         int charsetIndex = 0;
         // The loop stops early by setting currentCharset to null at the first match. With no
         // match, or a null current charset, the index stays 0. For entry values [A, B, C] and
         // current B, index 1 is selected.
         for ( int index = 0; currentCharset != null && index < charsetValues.length; index++ ) {
            if ( charsetValues[index].equals( currentCharset ) ) {
               currentCharset = null;
               charsetIndex = index;
            }
         }
         ( (ListPreference)charset ).setValueIndex( charsetIndex );
         // The charset list is given its value and dependency but is not stored on the controller.
         if ( hasScannerSelection )
            charset.setDependency( CAMERA_SCANNER );
      }

      Preference charsetFallback = controller.bindPreference( preferences, CHARSET_FALLBACK );
      if ( charsetFallback != null ) {
         if ( hasScannerSelection )
            charsetFallback.setDependency( CAMERA_SCANNER );
         ( (CheckBoxPreference)charsetFallback ).setChecked( controller.isCharsetFallback() );
      }
      controller.charsetFallbackPref = charsetFallback;

      Preference scannerPref = controller.bindPreference( preferences, CAMERA_SCANNER );
      if ( scannerPref != null ) {
         ListPreference scannerList = (ListPreference)scannerPref;
         ScannerRegistry registry = controller.registry;
         // Holds the registry's lock while both arrays are read, so keys and names come from the
         // same registry state.
         synchronized ( registry ) {
            Log.i( "DEBUG", "populate list preferences => " + registry.scanners );
            String[] keys = registry.keys;
            // If either array is missing, both lists are set to empty, which keeps entries and
            // entry values the same length.
            boolean populated = keys != null && registry.names != null;
            String[] entries = populated ? registry.names : new String[0];
            String[] entryValues = !populated ? new String[0] : keys;
            scannerList.setEntries( entries );
            scannerList.setEntryValues( entryValues );
         }
         // With no current scanner, the list value is set to null and the handler receives null.
         scanner = controller.getScanner();
         if ( scanner != null )
            selectedKey = scanner.getKey();
         scannerList.setValue( selectedKey );
         controller.onPreferenceChange( scannerPref, selectedKey );
         // Enabled only when a camera exists and the controller reports that it is enabled.
         scannerPref.setEnabled( controller.cameraAvailable && controller.enabled );
         if ( !controller.cameraAvailable )
            scannerPref.setSummary( R.string.zxing_preferences_camera_scanner_summary_no_scanner );
         else
            scannerPref.setSummary( R.string.zxing_preferences_camera_scanner_summary );
      }

      Preference scannerSettings = preferences.findPreference( SCANNER_SETTINGS );
      if ( scannerSettings != null ) {
         scannerSettings.setOnPreferenceClickListener( new ScannerLaunchListener( controller, context ) );
         // Depends on the scanner list without a guard, unlike the entries above.
         scannerSettings.setDependency( CAMERA_SCANNER );
         // scanner is null here when the screen has no scanner list or the controller returned
         // none.
         controller.updateEnabled( scannerSettings, scanner, true );
         controller.scannerSettingsPref = scannerSettings;
      }
      // Ends the setup phase that began when scannerDialogShown was set to true.
      controller.scannerDialogShown = false;
   }

   @Override
   public void onLicenseRefresh() {
      // prefController is null until onPreparePreferences has run, and in that case the call below
      // throws NullPointerException.
      ScannerPreferences controller = prefController;
      controller.updateFocusModeSummary( controller.getFocusMode() );
      Preference flashLegacy = controller.flashLegacyPref;
      // The legacy flash option can be changed only while flash is enabled.
      if ( flashLegacy != null )
         flashLegacy.setEnabled( controller.isFlashEnabled() );
      // The delay entry's enabled state is worked out from both focus settings together.
      controller.updateDelayEnabled( controller.isAutoFocus(), controller.isContinuousFocus() );

      if ( !orientationHandled ) {
         final Intent intent = this.getIntent();
         // The extra defaults to true, so a missing extra removes the orientation entry. A null
         // intent keeps it.
         if ( intent != null && intent.getBooleanExtra( "com.milerio.zxing.disable_orientation_preference", true ) ) {
            Preference orientation = this.findPreference( ORIENTATION );
            // Assumes the behaviour category exists. If it does not, removePreference is called on
            // null.
            PreferenceCategory behaviorCategory = (PreferenceCategory)this
                  .findPreference( "ZXING_CATEGORY_BEHAVIOR" );
            behaviorCategory.removePreference( orientation );
         }
         // Set even when nothing was removed, so the intent check is not repeated on later
         // refreshes.
         orientationHandled = true;
      }
   }
}
