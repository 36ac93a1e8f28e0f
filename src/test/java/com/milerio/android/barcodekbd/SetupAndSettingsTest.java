package com.milerio.android.barcodekbd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.net.Uri;

import app.datamodifier.DataModifierItem;
import app.datamodifier.DataModifierList;
import app.keyinput.KeyboardMode;
import app.password.setup.CameraConfiguration;
import app.preference.PreferencesAdmin;
import app.sendpolicy.BarcodeKbdPreference;

import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.android.inputmethod.milerio.preferences.PreferencesFilterKeyboard;
import com.milerio.android.barcodekbd.activity.CameraKeyboardPreferences;
import com.milerio.android.barcodekbd.datamodifier.DataModifierListEditor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keyboard's settings screen and its settings export as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class SetupAndSettingsTest {

    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void mainSettingsListTheScannersAndOpenTheEditors() {
        CameraKeyboardPreferences screen = SettingsPathsTest.settings();
        ListPreference barcode = (ListPreference) screen.findPreference(BarcodeKbdPreference.KEY_BARCODE_SCANNER);
        assertTrue(barcode.getEntryValues().length > 0);
        assertNotNull(screen.findPreference("PREF_CATEGORY_LICENSE"));
        screen.onPreferenceClick(screen.dataModifierPreference);
        next(screen, DataModifierListEditor.class);
    }

    @Test
    public void keyboardSettingsAndDataModifiersAreExportedAndImported() throws Exception {
        PreferencesAdmin admin = PreferencesAdmin.instance;
        assertTrue(admin.filters.containsKey("BARCODEKBD") && admin.filters.containsKey("KEYBOARD"));
        DataModifierList list = CameraConfiguration.getInstance().getDataModifierList();
        DataModifierItem item = new DataModifierItem("Stock", "com.example.stock", true);
        item.activate("${INPUT}${ENTER}");
        item.charSet = KeyboardMode.Numeric;
        list.addItem(item);
        list.save();
        admin.settings.putBoolean2(PreferencesFilterKeyboard.PREF_SHOW_SOFTKEYBOARD_ALWAYS, true);

        admin.createPreferenceFile();
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "copy.xml");
        Files.copy(admin.cacheStore.file.toPath(), copy.toPath());
        admin.settings.preferences.edit().clear().commit();
        assertFalse(KeyboardConfiguration.getInstance().isSoftKeyboardAlwaysVisible());
        admin.importPreferences(Uri.fromFile(copy));

        assertTrue(KeyboardConfiguration.getInstance().isSoftKeyboardAlwaysVisible());
        DataModifierItem read = (DataModifierItem) CameraConfiguration.getInstance().getDataModifierList().itemsByKey.get("com.example.stock");
        assertEquals(KeyboardMode.Numeric, read.charSet);
        assertEquals("${INPUT}${ENTER}", read.activationKey.input);
    }
}
