/*
 * Stand-in for the AOSP keyboard's system receiver (SystemBroadcastReceiver), which no registry serves.
 * After boot or an update of the app it applies the stored "show app icon" choice to the launcher
 * component that getComponentClass() names.
 */
package com.android.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;
import com.android.inputmethod.latin.setup.SetupActivity;

public class SystemBroadcastReceiver extends BroadcastReceiver {

    /** The launcher component whose icon is shown or hidden. */
    public Class getComponentClass() {
        return SetupActivity.class;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            boolean show = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(AdvancedSettingsFragment.PREF_SHOW_APP_ICON, true);
            AdvancedSettingsFragment.setAppIconShown(context, getComponentClass(), show);
        }
    }
}
