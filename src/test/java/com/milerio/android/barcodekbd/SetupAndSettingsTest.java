/*
 * Opens the main settings screen through the shared path in SettingsPathsTest and checks that the
 * scanner list has entries, that the license category exists and that the data modifier entry
 * starts its editor.
 */
package com.milerio.android.barcodekbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;

import app.sendpolicy.BarcodeKbdPreference;

import com.milerio.android.barcodekbd.activity.CameraKeyboardPreferences;
import com.milerio.android.barcodekbd.datamodifier.DataModifierListEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The keyboard's settings screen as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class SetupAndSettingsTest {

    /**
     * Only reads and checks the last started Intent; it does not build the started screen.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void mainSettingsListTheScannersAndOpenTheEditors() {
        CameraKeyboardPreferences screen = SettingsPathsTest.settings();
        ListPreference barcode = (ListPreference) screen.findPreference(BarcodeKbdPreference.KEY_BARCODE_SCANNER);
        // A non-empty list of entry values shows the barcode scanner list was filled in.
        assertTrue(barcode.getEntryValues().length > 0);
        assertNotNull(screen.findPreference("PREF_CATEGORY_LICENSE"));
        // onPreferenceClick is called on the screen itself, so it is the screen's own click
        // handler that must start the editor.
        screen.onPreferenceClick(screen.dataModifierPreference);
        next(screen, DataModifierListEditor.class);
    }
}
