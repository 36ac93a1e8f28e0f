package app.scan.ui;

import android.os.Bundle;
import android.preference.Preference;

import app.permission.AskPermissionManager;

/**
 * Click listener for the permissions preference, starting the app permissions
 * screen.
 */
public class PermissionsClickListener implements Preference.OnPreferenceClickListener
{

  /** Owner of this click listener. */
  public final MainSettingsFragment fragment;

  /**
   * Constructor
   *
   * @param fragment
   *          the owner of this click listener.
   */
  public PermissionsClickListener(MainSettingsFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
   *
   * @param preference
   * @return
   */
  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    // The activity the manager holds is used below to open the permissions screen.
    final AskPermissionManager askPermissionMgr = AskPermissionManager
        .getInstance(this.fragment.getActivity(), 2);

    // Open the permission settings, flagged as started from the preferences
    Bundle extras = new Bundle();
    // This flag marks the screen as opened from the preferences.
    extras.putBoolean("START_PREFERENCES", true);
    askPermissionMgr.openPermissionsActivity(askPermissionMgr.context,
        extras);

    // Returning true marks the click as handled.
    return true;

  }
}
