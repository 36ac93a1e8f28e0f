package app.password.ui;

import android.preference.Preference;

/**
 * Callback interface for list preference items.
 */
public interface PreferenceSelectListener {

    /**
     * Called when a preference is selected.
     *
     * @param preference The preference itself.
     * @param position   Position in the preference list.
     */
    void onPreferenceSelected(Preference preference, int position);

}
