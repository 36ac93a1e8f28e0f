/*
 * Opens the settings screen supplied by the owner fragment's app when the preference is clicked,
 * and returns true to mark the click as handled.
 */
package app.scan.ui;

import android.preference.Preference;

public class SettingsOpenListener implements Preference.OnPreferenceClickListener {

    public final MainSettingsFragment owner;

    public SettingsOpenListener(MainSettingsFragment main) {
        owner = main;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        owner.getActivity().startActivity(owner.app.getSettingsIntent(owner.getActivity()));
        return true;
    }
}
