package app.scan.ui;

import android.preference.Preference;

import com.milerio.android.barcodekbd.activity.CameraKeyboardPreferences;

import app.license.Scanner;
import app.license.ScannerRegistry;

/**
 * Click listener opening the settings of the OCR scanner.
 */
public class ProInfoClickListener implements Preference.OnPreferenceClickListener {

  /** Owner of the receiver. */
  public final CameraKeyboardPreferences preferences;

  /**
   * @param preferences
   */
  public ProInfoClickListener(CameraKeyboardPreferences preferences) {
    this.preferences = preferences;
  }

  /**
   * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
   *
   * @param preference
   * @return
   */
  @Override
  public boolean onPreferenceClick(Preference preference) {
    // When no OCR scanner is registered, nothing opens, but the click is still consumed.
    Scanner scanner = ScannerRegistry.getInstance().getScanner(
        this.preferences.settingsStore.getOcrScanner(false));

    if (null != scanner) {
      this.preferences.startActivity(scanner.getSettingsIntent(this.preferences));
    }

    return true;
  }
}
