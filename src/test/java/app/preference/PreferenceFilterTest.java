/*
 * Exercises the named settings filters held by PreferencesAdmin.instance against its one shared
 * settings store. fromInternalToFile copies preferences into a PropertyGroup, and
 * fromFileToInternal writes them back after the store is cleared, so a round trip shows nothing is
 * lost. The tests also cover migration of an old keyboard key, import errors that name the bad key
 * and value, and export skipping a value it cannot encode.
 */
package app.preference;

import testsupport.PlayServicesInstalled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import app.datamodifier.DataModifierItem;
import app.password.setup.CameraConfiguration;
import app.sendpolicy.BarcodeKbdPreference;
import app.support.PropertyGroup;

import com.milerio.android.preference.PreferenceException;
import com.mirezo.barcode.reader.zxing.settings.ScannerPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings filters the app registers at its start, through the settings file as export and import use them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesInstalled.class)
public class PreferenceFilterTest {

    /**
     * All tests share the admin's one store, so values written in one test stay for the next
     * unless cleared.
     */
    private final ResourcePreferences store = PreferencesAdmin.instance.settings;
    private final SharedPreferences prefs = store.preferences;

    /**
     * Looks up a registered filter by name; an unregistered name gives null and a
     * NullPointerException on first use.
     */
    private static PreferenceFilter filter(String name) {
        return (PreferenceFilter) PreferencesAdmin.instance.filters.get(name);
    }

    /**
     * Sets make multi-select values comparable regardless of order.
     */
    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void zxingSettingsRoundTripThroughTheFile() throws Exception {
        prefs.edit().putBoolean(ScannerPreferences.FLASH_ENABLED, true).putString(ScannerPreferences.DEFAULT_CHARSET, "ISO-8859-1")
                .putString(ScannerPreferences.BATCH_PAUSE, "500")
                .putStringSet(ScannerPreferences.BARCODE_1D_LIST, set("EAN_13", "CODE_128")).commit();

        PropertyGroup file = new PropertyGroup();
        // Exports the ZXing values into the file's top-level properties.
        filter("ZXING").fromInternalToFile(store, file);
        // the multi-select value is one text in the file, its values separated by ';'
        assertEquals(set("EAN_13", "CODE_128"), set(file.properties.getProperty(ScannerPreferences.BARCODE_1D_LIST).split(";")));

        // Clearing first shows the values that come back are the imported ones.
        prefs.edit().clear().commit();
        filter("ZXING").fromFileToInternal(file, store);
        assertTrue(prefs.getBoolean(ScannerPreferences.FLASH_ENABLED, false));
        assertEquals("ISO-8859-1", prefs.getString(ScannerPreferences.DEFAULT_CHARSET, null));
        assertEquals("500", prefs.getString(ScannerPreferences.BATCH_PAUSE, null));
        assertEquals(set("EAN_13", "CODE_128"), prefs.getStringSet(ScannerPreferences.BARCODE_1D_LIST, null));
    }

    @Test
    public void legacyKeyboardFieldIsMigrated() {
        // settings stored before version 1 of the keyboard's filter
        prefs.edit().putString(BarcodeKbdPreference.KEY_VERSION, "0").putString("HARDSCANNER_NAME", "ARBOR GLADIUS").commit();
        // A store at version "0" with the old key gets the value moved to the new key, the old key
        // removed and the version set to "6".
        filter("BARCODEKBD").checkAndMigrateLegacyFields(store);
        assertEquals("ARBOR GLADIUS", prefs.getString(BarcodeKbdPreference.KEY_HARDSCANNER_NAME, null));
        assertFalse(prefs.contains("HARDSCANNER_NAME"));
        assertEquals("6", prefs.getString(BarcodeKbdPreference.KEY_VERSION, null));
    }

    @Test
    public void invalidRuleValueRaisesExceptionNamingTheKey() {
        // The active rule gives the export a child group; the test edits that group's RULE_
        // values.
        DataModifierItem item = new DataModifierItem("Stock", "com.example.stock", true);
        item.activate("<${INPUT}>");
        CameraConfiguration.getInstance().getDataModifierList().addItem(item);
        // a number that is none, and a layout that the keyboard does not have
        for (String[] bad : new String[][] {{"RULE_AUTOSCAN_TYPE", "4x2"}, {"RULE_DEFAULT_LAYOUT", "Braille"}}) {
            PropertyGroup file = new PropertyGroup();
            filter("BARCODEKBD").fromInternalToFile(store, file);
            // Puts one bad value into child group 0 before importing.
            file.getChild(0).properties.setProperty(bad[0], bad[1]);
            try {
                filter("BARCODEKBD").fromFileToInternal(file, store);
                // Reached only if the import accepts the bad value.
                fail();
            } catch (PreferenceException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(bad[0]) && e.getMessage().contains(bad[1]));
            }
            // Adds the rule again before the next round, so the next export again has a child 0
            // whatever the failed import left in the list.
            CameraConfiguration.getInstance().getDataModifierList().addItem(item);
        }
    }

    @Test
    public void mlkitSettingsRoundTripThroughTheFile() throws Exception {
        // a ';' inside a value stays in that value
        prefs.edit().putStringSet("mlkit_1d_barcodes", set("EAN_13", "a;b")).putString("mlkit_select_mode", "say \"hi\"\n")
                .putInt("mlkit_camera_quality", 7).putBoolean("mlkit_torch_at_start", true).commit();

        PropertyGroup file = new PropertyGroup();
        filter("mlkit").fromInternalToFile(store, file);
        // The export writes the filter's version, "1", next to the values.
        assertEquals("1", file.properties.getProperty("mlkit_version"));

        prefs.edit().clear().commit();
        filter("mlkit").fromFileToInternal(file, store);
        assertEquals(set("EAN_13", "a;b"), prefs.getStringSet("mlkit_1d_barcodes", null));
        assertEquals("say \"hi\"\n", prefs.getString("mlkit_select_mode", null));
        assertEquals(7, prefs.getInt("mlkit_camera_quality", 0));
        assertTrue(prefs.getBoolean("mlkit_torch_at_start", false));
    }

    @Test
    public void mlkitFieldThatCannotBeEncodedIsLeftOut() {
        // An int setting stored as non-numeric text: export skips that key but still writes other
        // keys such as the orientation.
        prefs.edit().putString("mlkit_camera_quality", "not a number").commit();
        PropertyGroup file = new PropertyGroup();
        filter("mlkit").fromInternalToFile(store, file);
        assertFalse(file.properties.containsKey("mlkit_camera_quality"));
        assertTrue(file.properties.containsKey("mlkit_orientation"));
    }
}
