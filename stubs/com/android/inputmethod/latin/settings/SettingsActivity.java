/*
 * Stand-in for the AOSP keyboard's settings activity (settings.SettingsActivity), which no registry
 * serves: a PreferenceActivity that opens getDefaultFragment() unless the Intent names another fragment,
 * and accepts only the fragments FragmentUtils has registered.
 */
package com.android.inputmethod.latin.settings;

import android.content.Intent;
import android.preference.PreferenceActivity;

import com.android.inputmethod.latin.utils.FragmentUtils;

public class SettingsActivity extends PreferenceActivity {

    public String getDefaultFragment() {
        return SettingsFragment.class.getName();
    }

    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (intent.getStringExtra(EXTRA_SHOW_FRAGMENT) == null) {
            intent.putExtra(EXTRA_SHOW_FRAGMENT, getDefaultFragment());
        }
        intent.putExtra(EXTRA_NO_HEADERS, true);
        return intent;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return FragmentUtils.isValidFragment(fragmentName);
    }
}
