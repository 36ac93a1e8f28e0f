package app.scan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.barcodekbd.activity.CameraKeyboardPreferences;

import app.resolver.AppListLoader;

/**
 * Receiver for actions related to the preferences
 */
public class PreferenceActionReceiver extends BroadcastReceiver {
  /** Owner of the receiver. */
  public final CameraKeyboardPreferences preferences;

  /**
   * Constructor
   *
   * @param preferences
   * @param billingInfoReceiver
   */
  public PreferenceActionReceiver(CameraKeyboardPreferences preferences,
      BuyClickListener billingInfoReceiver)
  {
    this.preferences = preferences;
  }

  /**
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
   *      android.content.Intent)
   *
   * @param context
   * @param intent
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    /** Shortcut for intent action */
    String action = intent.getAction();

    // Broadcasts without an action are ignored.
    if (action != null)
    {
      // Only the finished-loading broadcast is handled; any other action is just logged.
      if (action.equals(AppListLoader.dataLoadFinishedAction)) {
        this.preferences.updateExternalActionSummary();
      } else {
        CommonPreferences.logger.logNotice(
            "Internal Error: Unhandled broadcast action: %s",
            action);
      }
    }
  }
}
