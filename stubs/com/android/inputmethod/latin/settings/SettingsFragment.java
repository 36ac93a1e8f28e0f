/*
 * Stand-in for the AOSP keyboard's main settings fragment (settings.SettingsFragment), which no registry
 * serves: the keyboard's own settings screen (xml/latin_prefs), which subclasses extend.
 */
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.android.inputmethod.latin.R;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.latin_prefs);
    }
}
