package app.scan.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.milerio.android.barcodekbd.activity.CameraKeyboardPreferences;

import app.password.setup.CameraConfiguration;
import app.sendpolicy.BarcodeKbdPreference;

/**
 * Dialog listener storing the user's choice as a boolean setting.
 */
public class ResetDialogOkListener implements DialogInterface.OnClickListener {

  /** Owner preferences activity */
  public final CameraKeyboardPreferences preferences;

  /** Current settings instance */
  public final CameraConfiguration settings;

  /** Key given on construction */
  public final String key;

  /** Encapsulated configuration context */
  public final Context context;

  /**
   * @param preferences
   *          the preference activity
   * @param key
   *          the setting id identifying the preference
   */
  public ResetDialogOkListener(CameraKeyboardPreferences preferences, String key) {
    this.preferences = preferences;
    this.context = preferences;
    this.settings = CameraConfiguration.getInstance();
    this.key = key;
  }

  /**
   * Stores whether the item at index 1 was chosen and closes the dialog.
   *
   * @param dialog
   * @param which
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Only the item at index 1 stores true; any other choice stores false.
    this.settings.preferences.putBooleanValue(this.key,
        which == 1);

    dialog.dismiss();
  }

}
