/*
 * Mirrors the app's scanner settings into the preferences_* keys that ZXing's camera settings use,
 * keeps the settings screen's enabled states and summaries in step with edits, and picks the
 * active scanner from a ScannerRegistry. applyAll writes every derived key at once, while
 * onPreferenceChange handles one edited preference: it stores the new value and re-derives the
 * dependent key only when the store call returns true. bindPreference makes this object the change
 * listener of a screen preference. The registry field is not set by the constructor and must be
 * assigned before getScanner runs or a scanner is chosen.
 */
package app.barcode.scanner;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import app.preference.ResourcePreferences;
import app.support.CameraUtils;
import app.license.AppUtils;
import app.logging.LogManager;
import app.logging.Logger;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.camera.FrontLightMode;

import com.milerio.android.barcodekbd.demo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import static com.mirezo.barcode.reader.zxing.settings.ScannerPreferences.*;

public class ScannerPreferences implements Preference.OnPreferenceChangeListener
{
  /**
   * Shared instance created lazily by getInstance; later calls return it whatever context they
   * pass.
   */
  public static ScannerPreferences instance;
  public ResourcePreferences settings;
  public boolean enabled;
  public boolean resumed;
  public static Logger log = LogManager.getLogger("ACME ZxingPreferences");

  /**
   * Screen preferences for the settings edited here; any may be null, and each use here checks for
   * null first, so a screen can omit them.
   */
  public Preference barcodeScenePref;
  public Preference beepPref;
  public Preference flashPref;
  public Preference batchPausePref;
  public Preference flashLegacyPref;
  public Preference scannerSettingsPref;
  public Preference invertScanPref;
  public Preference meteringPref;
  public Preference focusModePref;
  public Preference focusDelayPref;
  public Preference continuousFocusPref;
  public Preference exposurePref;
  public Preference autoFocusPref;
  public Preference sceneModePref;

  public Preference symbologyPref;
  public Preference fixedPref;
  public Preference vibratePref;
  public Preference frontCameraPref;
  public Preference charsetFallbackPref;
  /** Set by the settings screen: the scanner list is enabled only with a camera. */
  public boolean cameraAvailable;
  public ScannerRegistry registry;
  /**
   * While false, each selection of a scanner that is not self-configured shows the notice dialog
   * again; nothing in this class sets it.
   */
  public boolean scannerDialogShown = false;
  public Context appContext;

  public ScannerPreferences(Context context, ResourcePreferences pref)
  {
    this.settings = pref;
    // The application context outlives any activity, so the shared instance keeps none alive; a
    // null context leaves appContext null.
    this.appContext = (context != null ? context.getApplicationContext() : null);
    this.enabled = true;
    this.resumed = false;
  }

  /**
   * True only for the first constant of FrontLightMode.
   */
  public static boolean isDefaultLightMode(FrontLightMode mode)
  {
    return mode.ordinal() == 0;
  }

  /**
   * Rewrites all derived keys from current settings, for example flash enabled gives front light
   * ON and silent scan off gives play beep true; the auto-focus key copies AUTO_FOCUS_ENABLED,
   * which defaults to true.
   */
  public void applyAll()
  {
    updateFrontLight();

    boolean value = !isSilentScan();
    this.settings.getEditor().putBoolean("preferences_play_beep", value);
    // Values put on the editor are not stored until commit runs.
    this.settings.commit();

    updateInvertScan();
    updateBarcodeSceneMode();
    updateMetering();
    updateExposure();
    this.settings.putBooleanValue("preferences_auto_focus", isAutoFocus());
    updateContinuousFocus();
  }

  public static ScannerPreferences getInstance(Context context)
  {
    if (instance == null) {
      instance = new ScannerPreferences(
        context,
        new ResourcePreferences(context, true)
      );
    }

    return instance;
  }

  public FocusMode getFocusMode() {
    // The stored text, or the resource default, is turned into a FocusMode by
    // AppUtils.enumOrDefault with Normal passed as the fallback.
    String value = this.settings.getStringResource(AUTO_FOCUS_MODE, R.string.ZXING_AUTO_FOCUS_MODE);
    return (FocusMode)AppUtils.enumOrDefault(FocusMode.class, value, FocusMode.Normal);
  }

  public Collection<BarcodeFormat> getFormats() {
    // Merges the 1D and 2D selections; a name present in both sets appears twice in the result.
    ArrayList barcodeStrings = new ArrayList();
    barcodeStrings.addAll(this.settings.preferences.getStringSet(BARCODE_1D_LIST, new HashSet()));
    barcodeStrings.addAll(this.settings.preferences.getStringSet(BARCODE_2D_LIST, new HashSet()));
    ArrayList formats = new ArrayList();
    // no selection means all formats
    if (barcodeStrings.size() == 0)
    {
      formats = new ArrayList(Arrays.asList(BarcodeFormat.values()));
    }
    else {
      // Each name goes through BarcodeFormat.valueOf, which throws IllegalArgumentException for a
      // string that is not a constant name; a selection of only QR_CODE yields [QR_CODE].
      for (int i = 0; i < barcodeStrings.size(); i++)
        formats.add(BarcodeFormat.valueOf((String)barcodeStrings.get(i)));
    }
    return formats;
  }

  public BarcodeScanner getScanner()
  {
    // A null key skips the lookup; any Throwable from the lookup is logged and treated as no
    // match.
    String scannerKey = this.settings.getStringResource(CAMERA_SCANNER, R.string.ZXING_CAMERA_SCANNER);
    BarcodeScanner scanner = null;
    try {
      if (scannerKey != null) {
        scanner = this.registry.findByKey(scannerKey);
      }
    }
    catch (Throwable e) {
      log.logWarning("Error while creating barcode scanner from %s", e, new Object[] { scannerKey });
    }

    // fall back to the first known scanner
    if (scanner == null) {
      // Locks the same monitor as restartPreview and findByKey, so the list is not read while it
      // is being rebuilt.
      synchronized (this.registry) {
        // With an unmatched key and an empty list the result stays null.
        if (this.registry.scanners.size() != 0)
          scanner = (BarcodeScanner)this.registry.scanners.get(0);
      }
    }
    return scanner;
  }

  public String getDefaultCharset()
  {
    String charset = this.settings.getStringOrNull(DEFAULT_CHARSET, null);

    // Both an absent value and the DEFAULT marker yield null.
    if ((charset != null) && (!charset.equals("DEFAULT")))
      return charset;
    return null;
  }

  public boolean isAutoFocus()
  {
    // Defaults to literal true when unset; isFrontCamera and isCharsetFallback use literal false,
    // while the getBooleanResource getters take their default from a bool resource id.
    return this.settings.getBooleanOrDefault(AUTO_FOCUS_ENABLED, true);
  }

  public boolean isBarcodeSceneMode() {
    return this.settings.getBooleanResource(BARCODE_SCENE_MODE, R.bool.ZXING_BARCODE_SCENE_MODE);
  }

  public boolean isContinuousFocus() {
    return this.settings.getBooleanResource(CONTINUOUS_FOCUS, R.bool.ZXING_CONTINUOUS_FOCUS);
  }

  public boolean isFlashEnabled() {
    return this.settings.getBooleanResource(FLASH_ENABLED, R.bool.ZXING_FLASH_ENABLED);
  }

  public boolean isFlashLegacyMode() {
    return this.settings.getBooleanResource(FLASH_LEGACY_MODE, R.bool.ZXING_FLASH_LEGACY_MODE);
  }

  public boolean isInvertScan() {
    return this.settings.getBooleanResource(INVERT_SCAN, R.bool.ZXING_INVERT_SCAN);
  }

  public boolean isFrontCamera() {
    return this.settings.getBooleanOrDefault(FRONT_CAMERA, false);
  }

  public boolean isCharsetFallback() {
    return this.settings.getBooleanOrDefault(CHARSET_FALLBACK, false);
  }

  public boolean isExposure() {
    return this.settings.getBooleanResource(EXPOSURE, R.bool.ZXING_EXPOSURE);
  }

  public boolean isMetering() {
    return this.settings.getBooleanResource(METERING, R.bool.ZXING_METERING);
  }

  public boolean isSilentScan() {
    return this.settings.getBooleanResource(SILENT_SCAN, R.bool.ZXING_SILENT_SCAN);
  }

  public boolean isRemoveSymbologyId() {
    return this.settings.getBooleanResource(REMOVE_SYMBOLOGY_ID, R.bool.ZXING_REMOVE_SYMBOLOGY_ID);
  }

  /**
   * Enables pref only if the scanner exists and createIntent2 gives a non-null intent; the camera
   * check runs only after that passes, so an IntentScanner always leaves it disabled.
   */
  public final void updateEnabled(Preference pref, BarcodeScanner scanner, boolean addCameraRequirement) {
    if (pref != null) {
      boolean value = (scanner != null) && (scanner.createIntent2(this.appContext) != null);
      if ((value) && (addCameraRequirement))
        value = CameraUtils.hasCamera(pref.getContext());
      pref.setEnabled(value);
    }
  }

  @Override
  public boolean onPreferenceChange(Preference pref, Object value) {
    if (pref == null) {
      return false;
    }
    Context context = pref.getContext();
    String key = pref.getKey();
    if (key.equals(AUTO_FOCUS_ENABLED))
    {
      boolean isAutoFocus = ((Boolean)value).booleanValue();

      // Copies the re-read setting into the auto-focus key only when the store returns true.
      if (this.settings.putBooleanValue(AUTO_FOCUS_ENABLED, isAutoFocus))
      {
        this.settings.putBooleanValue("preferences_auto_focus", isAutoFocus());
      }
      // Runs whether or not the store succeeded.
      updateDelayEnabled(isAutoFocus, isContinuousFocus());
    }
    // The auto-focus test above stands alone; from here one else-if chain picks at most one
    // branch.
    if (key.equals(AUTO_FOCUS_MODE)) {
      if (this.focusModePref != null) {
        // Parses the incoming value, since this branch stores nothing itself; the summary shows
        // the new choice.
        FocusMode fm = (FocusMode)AppUtils.enumOrDefault(FocusMode.class, (String)value, FocusMode.Normal);
        updateFocusModeSummary(fm);
      }

    }
    else if (key.equals(AUTO_FOCUS_DELAY)) {
      if (this.focusDelayPref != null) {
        try {
          String delay = (String)value;
          // An empty delay shows as 0; a value that is not a String lands in the catch and is
          // formatted as it is.
          if (delay.length() == 0)
            this.focusDelayPref.setSummary(context.getString(R.string.zxing_preferences_auto_focus_delay_summary, new Object[] { "0" }));
          else
            this.focusDelayPref.setSummary(context.getString(R.string.zxing_preferences_auto_focus_delay_summary, new Object[] { value }));
        }
        catch (ClassCastException ignore)
        {
          this.focusDelayPref.setSummary(context.getString(R.string.zxing_preferences_auto_focus_delay_summary, new Object[] { value }));
        }

      }

    }
    else if (key.equals(BATCH_PAUSE)) {
      try {
        pref.setSummary(context.getString(R.string.zxing_preferences_batch_pause_summary, new Object[] { value }));
      }
      catch (ClassCastException ignore)
      {
        // If formatting throws ClassCastException the summary falls back to 1000.
        pref.setSummary(context.getString(R.string.zxing_preferences_batch_pause_summary, new Object[] { "1000" }));
      }

    }
    else if (key.equals(FLASH_ENABLED)) {
      boolean isFlashEnabled = ((Boolean)value).booleanValue();

      // Front light is recomputed only when the store returns true; the legacy-flash option then
      // follows the new flash value either way.
      if (this.settings.putBooleanValue(FLASH_ENABLED, isFlashEnabled)) {
        updateFrontLight();
      }

      if (this.flashLegacyPref != null)
        this.flashLegacyPref.setEnabled(isFlashEnabled);
    }
    else if (key.equals(SILENT_SCAN)) {
      boolean isSilentScan = ((Boolean)value).booleanValue();
      if (this.settings.putBooleanValue(SILENT_SCAN, isSilentScan)) {
        // Beep comes from the re-read setting and is its inverse: silent true writes play beep
        // false.
        boolean playBeep = !isSilentScan();
        this.settings.getEditor().putBoolean("preferences_play_beep", playBeep);
        this.settings.commit();
      }
    }
    else if (key.equals(INVERT_SCAN)) {
      boolean isInvertScan = ((Boolean)value).booleanValue();
      if (this.settings.putBooleanValue(INVERT_SCAN, isInvertScan))
        updateInvertScan();
    }
    else if (key.equals(ORIENTATION)) {
      String orientation = (String)value;
      // An orientation change also rewrites the invert-scan key.
      if (this.settings.putObject(ORIENTATION, orientation))
        updateInvertScan();
    }
    else if (key.equals(BARCODE_SCENE_MODE)) {
      boolean isBarcodeSceneMode = ((Boolean)value).booleanValue();
      if (this.settings.putBooleanValue(BARCODE_SCENE_MODE, isBarcodeSceneMode))
        updateBarcodeSceneMode();
    }
    else if (key.equals(METERING)) {
      boolean isMetering = ((Boolean)value).booleanValue();
      if (this.settings.putBooleanValue(METERING, isMetering))
        updateMetering();
    }
    else if (key.equals(EXPOSURE)) {
      boolean isExposure = ((Boolean)value).booleanValue();
      if (this.settings.putBooleanValue(EXPOSURE, isExposure))
        updateExposure();
    }
    else if (key.equals(CONTINUOUS_FOCUS)) {
      boolean isContinuousFocus = ((Boolean)value).booleanValue();
      if (this.settings.putBooleanValue(CONTINUOUS_FOCUS, isContinuousFocus))
        updateContinuousFocus();
      // Combines the stored auto-focus setting with the incoming continuous value.
      updateDelayEnabled(isAutoFocus(), isContinuousFocus);
    }
    else if (key.equals(REMOVE_SYMBOLOGY_ID)) {
      boolean enabled = ((Boolean)value).booleanValue();
      // Stored only; no derived key depends on it here.
      this.settings.putBooleanValue(REMOVE_SYMBOLOGY_ID, enabled);
    }
    else if (key.equals(CAMERA_SCANNER)) {
      BarcodeScanner newScanner = this.registry.findByKey((String) value);
      // Returning false rejects the selection, leaving the stored scanner key as it was.
      if (newScanner == null)
        return false;

      // A scanner that does not configure itself counts as external; IntentScanner always does.
      boolean isExternal = !newScanner.isSelfConfigured();

      if ((!this.scannerDialogShown) && (isExternal)) {
        // The positive button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.zxing_preferences_external_scanner_selected_dialog_title);
        builder.setMessage(R.string.zxing_preferences_external_scanner_selected_dialog_message);
        builder.setPositiveButton(R.string.zxing_preferences_external_scanner_selected_dialog_ok, null);
        builder.show();
      }

      // camera settings only apply to the built-in scanner
      if (this.autoFocusPref != null) this.autoFocusPref.setEnabled(!isExternal);
      if (this.focusModePref != null) this.focusModePref.setEnabled(!isExternal);
      if (this.barcodeScenePref != null) this.barcodeScenePref.setEnabled(!isExternal);
      if (this.invertScanPref != null) this.invertScanPref.setEnabled(!isExternal);
      if (this.meteringPref != null) this.meteringPref.setEnabled(!isExternal);
      if (this.flashLegacyPref != null) this.flashLegacyPref.setEnabled(!isExternal);
      if (this.batchPausePref != null) this.batchPausePref.setEnabled(!isExternal);
      if (this.continuousFocusPref != null) this.continuousFocusPref.setEnabled(!isExternal);
      if (this.exposurePref != null) this.exposurePref.setEnabled(!isExternal);
      if (this.sceneModePref != null) this.sceneModePref.setEnabled(!isExternal);
      if (this.symbologyPref != null) this.symbologyPref.setEnabled(!isExternal);
      if (this.beepPref != null) this.beepPref.setEnabled(!isExternal);
      if (this.fixedPref != null) this.fixedPref.setEnabled(!isExternal);
      // The summary shows the chosen scanner's name.
      pref.setSummary(context.getString(R.string.zxing_preferences_camera_scanner_summary, new Object[] { newScanner.getName() }));
      // Flash is enabled only if the new scanner provides an intent; no camera check is made.
      updateEnabled(this.flashPref, newScanner, false);
    }
    // Keys with no branch are accepted unchanged.
    return true;
  }

  /**
   * Returns null, without attaching a listener, when the screen has no preference with that key.
   */
  public final Preference bindPreference(PreferenceScreen screen, String key) {
    Preference pref = screen.findPreference(key);
    if (pref != null)
      pref.setOnPreferenceChangeListener(this);
    return pref;
  }

  public final void updateDelayEnabled(boolean isAutoFocus, boolean isContinuousFocus) {
    // Example: auto focus on with continuous off enables the delay; continuous on, or auto focus
    // off, disables it.
    if (this.focusDelayPref != null)
      this.focusDelayPref.setEnabled((isAutoFocus) && (!isContinuousFocus));
  }

  public final void updateFrontLight()
  {
    // Only ON or OFF is written; flash enabled gives ON.
    FrontLightMode mode = isFlashEnabled() ? FrontLightMode.ON : FrontLightMode.OFF;
    this.settings.putObject("preferences_front_light_mode", mode.toString());
  }

  public final void updateInvertScan() {
    // Copied as is, not negated; the log line re-reads the stored value to confirm the write.
    boolean value = isInvertScan();
    this.settings.getEditor().putBoolean("preferences_invert_scan", value);
    this.settings.commit();
    log.logDebug("***** updateInvertScan_ToZxing: %s -> %s", "preferences_invert_scan", Boolean.valueOf(this.settings.preferences.getBoolean("preferences_invert_scan", false)));
  }

  public final void updateBarcodeSceneMode() {
    // Negated: scene mode on writes disable false; metering, exposure and continuous focus below
    // use the same inversion.
    boolean value = !isBarcodeSceneMode();
    this.settings.getEditor().putBoolean("preferences_disable_barcode_scene_mode", value);
    this.settings.commit();
    log.logDebug("***** updateBarcodeSceneMode_ToZxing: %s -> %s", "preferences_disable_barcode_scene_mode", Boolean.valueOf(this.settings.preferences.getBoolean("preferences_disable_barcode_scene_mode", true)));
  }

  public final void updateMetering() {
    boolean value = !isMetering();
    this.settings.getEditor().putBoolean("preferences_disable_metering", value);
    this.settings.commit();
    log.logDebug("***** updateMetering_ToZxing: %s -> %s", "preferences_disable_metering", Boolean.valueOf(this.settings.preferences.getBoolean("preferences_disable_metering", true)));
  }

  public final void updateExposure() {
    boolean value = !isExposure();
    this.settings.getEditor().putBoolean("preferences_disable_exposure", value);
    this.settings.commit();
    log.logDebug("***** updateExposure_ToZxing: %s -> %s", "preferences_disable_exposure", Boolean.valueOf(this.settings.preferences.getBoolean("preferences_disable_exposure", true)));
  }

  public final void updateContinuousFocus() {
    boolean value = !isContinuousFocus();
    this.settings.getEditor().putBoolean("preferences_disable_continuous_focus", value);
    this.settings.commit();
    log.logDebug("***** updateContinuousFocus_ToZxing: %s -> %s", "preferences_disable_continuous_focus", Boolean.valueOf(this.settings.preferences.getBoolean("preferences_disable_continuous_focus", true)));
  }

  public final void updateFocusModeSummary(FocusMode fm)
  {
    if (this.focusModePref != null) {
      // Placeholder kept only if fm matches none of the three cases.
      String focusModeString = "---";
      switch (fm) { case Normal:
        focusModeString = this.appContext.getString(R.string.zxing_preferences_autofocus_mode_summary_normal);
        break;
      case Legacy:
        focusModeString = this.appContext.getString(R.string.zxing_preferences_autofocus_mode_summary_legacy);
        break;
      case Compatibility:
        focusModeString = this.appContext.getString(R.string.zxing_preferences_autofocus_mode_summary_compatible); }
      this.focusModePref.setSummary(focusModeString);
    }
  }
}
