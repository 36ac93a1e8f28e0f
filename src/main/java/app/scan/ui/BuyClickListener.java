package app.scan.ui;

import android.preference.Preference;

import com.milerio.android.barcodekbd.activity.CameraKeyboardPreferences;

import app.license.Scanner;
import app.license.ScannerRegistry;

/**
 * Click listener opening the settings of the default barcode scanner.
 */
public class BuyClickListener implements Preference.OnPreferenceClickListener {
  /** Owner of the receiver. */
  public final CameraKeyboardPreferences preferences;

  /**
   * @param preferences
   */
  public BuyClickListener(CameraKeyboardPreferences preferences) {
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
    /** Getting scanner instance from scanner registry */
    Scanner scanner = ScannerRegistry.getInstance().getScanner(
        this.preferences.settingsStore.getDefaultBarcodeScanner(false));

    // When no scanner is registered for the key, nothing opens, but the click still counts as
    // handled.
    if (null != scanner) {
      this.preferences.startActivity(scanner.getSettingsIntent(this.preferences));
    }

    return true;
  }

}
