/*
 * Copies a fixed list of typed fields between a properties group and Android shared preferences,
 * and keeps a per-filter version under the key getName() + "_version". Loading from file builds a
 * PropertiesCodec, lets the subclass prepare it through defineFields, then decodes each field
 * present and writes it through PrefField.write in one editor. Saving reads each field from the
 * context's default shared preferences, falling back to a resource default, and encodes it with
 * PropertiesCodec.encode. Subclasses supply the name, version, migration step and field
 * definitions.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.logging.Logger;
import app.logging.LogManager;
import app.support.PropertyGroup;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public abstract class LegacyPreferenceFilter implements PreferenceFilter {

    public static final Logger logger = LogManager.getLogger("acl:PrefFilterBase2");

    public final Context context;
    public final PrefField[] fields;

    public LegacyPreferenceFilter(Context context, PrefField[] fields) {
        this.context = context;
        this.fields = fields;
    }

    @Override
    public void checkAndMigrateLegacyFields(ResourcePreferences prefs) {
        // The stored version is read as an int and is -1 when absent, so a first run passes -1 to
        // migrate.
        final int versionOld = prefs.preferences.getInt(getName() + "_version", -1);
        final int versionCurrent = getVersion();
        // migrate runs even when the versions match, so subclasses must cope with being handed the
        // current version.
        migrate(versionOld, prefs);
        if (versionCurrent != versionOld) {
            prefs.getEditor().putInt(getName() + "_version", versionCurrent);
            // Only in batch mode with an open editor is the version write committed here and the
            // editor field cleared; otherwise this method commits nothing.
            if (prefs.batchMode && prefs.editor != null) {
                prefs.editor.commit();
                prefs.editor = null;
            }
        }
    }

    public abstract int getVersion();

    public abstract void migrate(int oldVersion, ResourcePreferences prefs);

    /**
     * Decodes every declared field found in the properties and writes it to the preferences.
     *
     * @param propertyGroup the source properties
     * @param internalPrefs the target preferences, or null for the default shared preferences
     */
    @Override
    public void fromFileToInternal(PropertyGroup propertyGroup, ResourcePreferences internalPrefs) {

        final Properties properties = propertyGroup.properties;

        SharedPreferences.Editor editor;
        // A null internalPrefs falls back to the context's default shared preferences.
        if (internalPrefs != null) {
            editor = internalPrefs.getEditor();
        } else {
            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        }
        PropertiesCodec codec = new PropertiesCodec(properties);
        // defineFields runs before the loop, so anything it does to the codec applies to every
        // decode below.
        defineFields(codec);

        for (PrefField field : this.fields) {
            if (codec.properties.containsKey(field.name)) {
                // A failed decode, such as a bad number, malformed JSON or an unrecognised tag, is
                // logged for that field alone and the loop goes on.
                try {
                    field.write(editor, codec.decode(field.name));
                } catch (Exception e) {
                    logger.logWarning("Failed to save preference: name=" + field.name, e);
                }
            } else {
                logger.logDebug("Property is not in source file: " + field.name);
            }
        }
        // apply() stores all decoded fields together, without waiting for the write to finish.
        editor.apply();
    }

    /**
     * Writes the version and the encoded value of every declared field, read from the
     * default shared preferences, into the properties of the given group.
     *
     * @param sharedPrefs the internal preferences
     * @param outputGroup the target properties
     */
    @Override
    public void fromInternalToFile(ResourcePreferences sharedPrefs, PropertyGroup outputGroup) {

        Properties properties = outputGroup.properties;

        // Values are read from the context's default shared preferences, not from the sharedPrefs
        // argument.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        properties.setProperty(getName() + "_version", String.valueOf(getVersion()));

        for (PrefField field : this.fields) {
            // The default comes from the resource named by field.resourceId, so that resource must
            // be of the kind its data type expects.
            Object defaultValue = null;
            switch (field.dataType) {
                case STRING: {
                    defaultValue = context.getResources().getString(field.resourceId);
                    break;
                }
                case STRING_SET: {
                    String[] stringArray = context.getResources().getStringArray(field.resourceId);
                    defaultValue = new HashSet<>(Arrays.asList(stringArray));
                    break;
                }
                case BOOLEAN: {
                    defaultValue = context.getResources().getBoolean(field.resourceId);
                    break;
                }
                case INTEGER: {
                    defaultValue = context.getResources().getInteger(field.resourceId);
                    break;
                }
                // An unknown type leaves the default null; PrefField.read then throws, the catch
                // below logs it, and the field is left out of the file.
                default: {
                    logger.logNotice("Unknown type of data: " + field.dataType);
                    break;
                }
            }
            String value = null;
            try {
                Object storedValue = field.read(defaultPrefs, defaultValue);
                value = PropertiesCodec.encode(field.dataType, storedValue);
            } catch (Exception e) {
                logger.logWarning("Failed to retrieve string value of " + field.name, e);
            }
            // A field that could not be encoded is left out of the file.
            if (value != null) {
                properties.setProperty(field.name, value);
            }
        }
    }
    /**
     * Returns all field names this preference filter handles, including the version field.
     *
     * @return the field names
     */
    @Override
    public Set getFieldNames() {
        // A new set is built on each call, so changing the returned set does not change the
        // filter.
        Set<String> fieldNames = new HashSet<String>();
        fieldNames.add(getName() + "_version");
        for (PrefField field : this.fields) {
            fieldNames.add(field.name);
        }
        return fieldNames;
    }

    @Override
    public abstract String getName();

    /**
     * No resource defaults are inflated by this filter.
     */
    @Override
    public void inflatePreferences(Context context) {
    }

    public abstract void defineFields(PropertiesCodec codec);

}
