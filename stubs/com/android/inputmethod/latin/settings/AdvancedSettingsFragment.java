/*
 * Stand-in for the AOSP keyboard's advanced settings fragment (settings.AdvancedSettingsFragment), which
 * no registry serves: its "show app icon" switch enables or disables the launcher component that
 * getComponentClassForToggleAppIcon() names.
 */
package com.android.inputmethod.latin.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.setup.SetupActivity;

/**
 * Only the app icon switch gets a listener in this stub, while the AOSP fragment also sets up the
 * other advanced preferences it shows.
 */
public class AdvancedSettingsFragment extends PreferenceFragment {

    public static final String PREF_SHOW_APP_ICON = "pref_show_setup_wizard_icon";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.latin_prefs_advanced);
        findPreference(PREF_SHOW_APP_ICON).setOnPreferenceChangeListener((preference, value) -> {
            setAppIconShown(getActivity(), getComponentClassForToggleAppIcon(), (Boolean) value);
            return true;
        });
    }

    public Class getComponentClassForToggleAppIcon() {
        return SetupActivity.class;
    }

    public static void setAppIconShown(Context context, Class component, boolean shown) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
                shown ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
