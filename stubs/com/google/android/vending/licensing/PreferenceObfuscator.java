// Stand-in for the Google Play Licensing Library (LVL, not served): SharedPreferences whose values
// pass through an Obfuscator; puts collect in one editor until commit().
package com.google.android.vending.licensing;

import android.content.SharedPreferences;

public class PreferenceObfuscator {

    public final SharedPreferences preferences;
    public final Obfuscator obfuscator;
    public SharedPreferences.Editor editor;

    public PreferenceObfuscator(SharedPreferences preferences, Obfuscator obfuscator) {
        this.preferences = preferences;
        this.obfuscator = obfuscator;
        this.editor = null;
    }

    public void putString(String key, String value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putString(key, obfuscator.obfuscate(value, key));
    }

    public String getString(String key, String defValue) {
        String value = obfuscator.unobfuscate(preferences.getString(key, null), key);
        return value != null ? value : defValue;
    }

    public void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }
}
