package com.milerio.android.preference;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.barcodekbd.demo.R;

/**
 * The about entries of the common settings (version and credits, system id, terms, privacy),
 * served by the handlers of {@link CommonPreferences}.
 */
public class PreferencesActivity_About extends CommonPreferences {

    public PreferencesActivity_About() {
        super(R.xml.commons_preferences_about);
    }
}
