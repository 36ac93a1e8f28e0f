package com.milerio.zxing.client.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.milerio.android.barcodekbd.SettingsPathsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraScannerInternalExtendedPreferencesTest {

    private static CameraScannerInternalExtendedPreferences open(boolean orientationOffered) {
        if (orientationOffered) {
            // as the app offers it: main settings > barcode scanner (ZXing) > its settings
            return SettingsPathsTest.scannerSettings("BARCODE", "zxing", CameraScannerInternalExtendedPreferences.class);
        }
        Intent intent = new Intent().putExtra("com.milerio.zxing.disable_orientation_preference", !orientationOffered);
        return Robolectric.buildActivity(CameraScannerInternalExtendedPreferences.class, intent).setup().get();
    }

    /** Taps a setting on the screen, as the user does. */
    private static void click(CameraScannerInternalExtendedPreferences screen, String key) {
        Preference pref = screen.findPreference(key);
        assertTrue(key, pref.isEnabled());
        pref.performClick(screen.getPreferenceScreen());
    }

    /** Each camera choice writes the derived preferences_* key the capture screen reads. */
    @Test
    public void derivedZxingKeysFollowTheChoices() {
        CameraScannerInternalExtendedPreferences screen = open(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);

        click(screen, "ZXING_EXPOSURE");
        // Exposure follows its own choice, not metering (which stays off).
        assertFalse(prefs.getBoolean("preferences_disable_exposure", true));

        // legacy flash is offered only with flash on
        assertFalse(screen.findPreference("ZXING_FLASH_LEGACY_MODE").isEnabled());
        click(screen, "ZXING_FLASH_ENABLED");
        assertEquals("ON", prefs.getString("preferences_front_light_mode", null));
        assertTrue(screen.findPreference("ZXING_FLASH_LEGACY_MODE").isEnabled());

        click(screen, "ZXING_SILENT_SCAN");
        assertFalse(prefs.getBoolean("preferences_play_beep", true));

        click(screen, "ZXING_CONTINUOUS_FOCUS");
        assertTrue(prefs.getBoolean("preferences_disable_continuous_focus", false));
    }

    /** The stored character set is shown, and kept, when the screen opens. */
    @Test
    public void storedCharsetIsShown() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ZXING_DEFAULT_CHARSET", "ISO-8859-1").commit();
        ListPreference charset = (ListPreference) open(true).findPreference("ZXING_DEFAULT_CHARSET");
        assertEquals("ISO-8859-1", charset.getValue());
    }

    /** The orientation choice is offered only when the caller asks for it. */
    @Test
    public void orientationIsRemovedUnlessOffered() {
        assertNotNull(open(true).findPreference("ZXING_ORIENTATION"));
        assertNull(open(false).findPreference("ZXING_ORIENTATION"));
    }
}
