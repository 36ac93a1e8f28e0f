package app.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import app.support.PropertyGroup;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.preference.MultiSelectListPreference;
import com.milerio.android.preference.PreferenceException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceFilterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ResourcePreferences store = new ResourcePreferences(context, true);
    private final SharedPreferences prefs = store.preferences;

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    private BasePreferenceFilter baseFilter() throws PreferenceException {
        BasePreferenceFilter filter = new BasePreferenceFilter("T", "T_VERSION", 2) {
            @Override
            public void migrateLegacyFields(ResourcePreferences p) {
                replaceLegacyField(p, "T_S", "T_OLD");
            }

            @Override
            public void copyCustomPropertiesToInternal(PropertyGroup group, ResourcePreferences p) throws PreferenceException {
                parsePreferenceInt("T_I", group.properties.getProperty("T_I"));
            }
        };
        filter.addField("T_B", DataType.DT_BOOLEAN);
        filter.addField("T_S", DataType.DT_STRING);
        filter.addField("T_I", DataType.DT_INT);
        filter.addField("T_M", DataType.DT_STRINGSET);
        return filter;
    }

    @Test
    public void baseFilterRoundTripsThroughTheFile() throws Exception {
        BasePreferenceFilter filter = baseFilter();
        prefs.edit().putBoolean("T_B", true).putString("T_S", "a \"text\"").putString("T_I", "42")
                .putString("T_M", MultiSelectListPreference.serialize(set("one", "two"))).commit();

        PropertyGroup file = new PropertyGroup();
        filter.fromInternalToFile(store, file);
        assertEquals("42", file.properties.getProperty("T_I"));
        assertEquals(set("one", "two"), set(file.properties.getProperty("T_M").split(";")));

        prefs.edit().clear().commit();
        filter.fromFileToInternal(file, store);
        assertTrue(prefs.getBoolean("T_B", false));
        assertEquals("a \"text\"", prefs.getString("T_S", null));
        assertEquals(Integer.valueOf(42), store.getIntegerOrDefault("T_I", 0));
        assertEquals(set("one", "two"), MultiSelectListPreference.deserialize(prefs.getString("T_M", null)));
    }

    @Test
    public void multiSelectValueKeepsSeparatorInsideAValue() {
        Set<String> values = set("a;b", "c\\", "");
        assertEquals(values, MultiSelectListPreference.deserialize(MultiSelectListPreference.serialize(values)));
    }

    @Test
    public void legacyFieldIsMigrated() throws Exception {
        prefs.edit().putString("T_OLD", "kept").commit();
        baseFilter().checkAndMigrateLegacyFields(store);
        assertEquals("kept", prefs.getString("T_S", null));
        assertFalse(prefs.contains("T_OLD"));
        assertEquals("2", prefs.getString("T_VERSION", null));
    }

    @Test
    public void invalidValueRaisesExceptionNamingTheKey() throws Exception {
        PropertyGroup file = new PropertyGroup();
        file.properties.setProperty("T_I", "4x2");
        try {
            baseFilter().fromFileToInternal(file, store);
            fail();
        } catch (PreferenceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("T_I") && e.getMessage().contains("4x2"));
        }
    }

    private LegacyPreferenceFilter legacyFilter() {
        return new LegacyPreferenceFilter(context, new PrefField[] {
                new PrefField("L_S", ValueType.STRING, R.string.commons_button_ok),
                new PrefField("L_SET", ValueType.STRING_SET, android.R.array.phoneTypes),
                new PrefField("L_I", ValueType.INTEGER, R.integer.commons_welcome_activity_pages),
                new PrefField("L_B", ValueType.BOOLEAN, R.bool.commons_aboutbox_as_html) }) {
            @Override
            public int getVersion() {
                return 1;
            }

            @Override
            public void migrate(int oldVersion, ResourcePreferences p) {
            }

            @Override
            public String getName() {
                return "L";
            }

            @Override
            public void defineFields(PropertiesCodec codec) {
            }
        };
    }

    @Test
    public void legacyFilterRoundTripsThroughTheFile() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
        defaults.edit().putString("L_S", "say \"hi\"\n").putStringSet("L_SET", set("x;y", "z")).putInt("L_I", 7)
                .putBoolean("L_B", true).commit();

        PropertyGroup file = new PropertyGroup();
        legacyFilter().fromInternalToFile(store, file);
        assertEquals("1", file.properties.getProperty("L_version"));

        defaults.edit().clear().commit();
        legacyFilter().fromFileToInternal(file, store);
        assertEquals("say \"hi\"\n", defaults.getString("L_S", null));
        assertEquals(set("x;y", "z"), defaults.getStringSet("L_SET", null));
        assertEquals(7, defaults.getInt("L_I", 0));
        assertTrue(defaults.getBoolean("L_B", false));
    }

    @Test
    public void legacyFieldThatCannotBeEncodedIsLeftOut() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("L_I", "not a number").commit();
        PropertyGroup file = new PropertyGroup();
        legacyFilter().fromInternalToFile(store, file);
        assertFalse(file.properties.containsKey("L_I"));
        assertTrue(file.properties.containsKey("L_S"));
    }
}
