/*
 * Handles a click on the purchase preference: when the network is connected it opens the in-app
 * billing list screen, otherwise it shows a short toast about missing internet access.
 */
package app.scan.ui;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

import com.milerio.android.barcodekbd.activity.CameraKeyboardPreferences;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.vending.billing.activity.IabListActivity;

import app.license.AppUtils;

/**
 * Click listener for in-app billing purchase click.
 */
public class IabListClickListener implements Preference.OnPreferenceClickListener {
  /** Owner of the receiver */
  public final CameraKeyboardPreferences preferences;

  /** Given application context */
  public final Context context;

  /**
   * @param preferences
   * @param context
   */
  public IabListClickListener(CameraKeyboardPreferences preferences, Context context) {
    this.preferences = preferences;
    this.context = context;
  }

  /**
   * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
   *
   * @param preference
   * @return
   */
  @Override
  public boolean onPreferenceClick(Preference preference) {
    // The connection is checked at click time, so the current state decides which branch runs.
    if (AppUtils.isNetworkConnected(this.context)) {
      Intent i = new Intent(this.context, IabListActivity.class);
      // setFlags replaces any flags already on the intent with the new-task flag alone.
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.preferences.startActivity(i);
    } else {
      Toast.makeText(this.context, R.string.commons_error_no_internet, Toast.LENGTH_SHORT).show();
    }

    // Returns true in both branches, reporting the click as handled.
    return true;
  }

}
