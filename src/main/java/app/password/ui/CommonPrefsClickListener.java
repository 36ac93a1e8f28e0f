package app.password.ui;

import android.preference.Preference;

import com.milerio.android.activity.CommonPreferences;

/**
 * This class is responsible for handling a preference click of
 * CommonPreferences.
 */
public final class CommonPrefsClickListener implements Preference.OnPreferenceClickListener {

    public final CommonPreferences preferences;

    /**
     * Create the listener.
     *
     * @param preferences the owner preferences.
     */
    public CommonPrefsClickListener(CommonPreferences preferences) {
        super();

        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CommonPreferences activity = this.preferences;
        activity.checkLicense(false);
        // Returning true marks the click as handled, so the preference's own click handling does
        // not follow.
        return true;
    }

}
