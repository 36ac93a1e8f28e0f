package com.milerio.android.barcodekbd.activity;

import app.scan.ui.MainSettingsFragment;

import com.android.inputmethod.latin.settings.SettingsActivity;

/**
 * This activity is used to enable our settings.
 */
public class SettingsActivityOverride extends SettingsActivity {

    /**
     * Opens the main settings fragment instead of the inherited default.
     */
    @Override
    public String getDefaultFragment() {
        return MainSettingsFragment.class.getName();
    }

}
