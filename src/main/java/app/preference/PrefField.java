/*
 * Describes one preference by key, value type and the resource id of its default, and maps each
 * ValueType onto the matching SharedPreferences getter and editor putter. LegacyPreferenceFilter
 * uses read when saving to file and write when loading from file.
 */
package app.preference;

import android.content.SharedPreferences;

import java.util.Set;

public class PrefField {
    public final String name;
    public final ValueType dataType;
    public final int resourceId;

    public PrefField(String name, ValueType dataType, int resourceId) {
        this.name = name;
        this.dataType = dataType;
        this.resourceId = resourceId;
    }

    public Object read(SharedPreferences prefs, Object defaultValue) {
        switch (dataType) {
            case INTEGER:
                // The default is cast and unboxed, so a null or wrongly typed default throws here
                // instead of being returned; getString and getStringSet accept a null default.
                return prefs.getInt(name, (Integer) defaultValue);
            case STRING:
                return prefs.getString(name, (String) defaultValue);
            case BOOLEAN:
                return prefs.getBoolean(name, (Boolean) defaultValue);
            case STRING_SET:
                return prefs.getStringSet(name, (Set<String>) defaultValue);
            default:
                throw new IllegalArgumentException("Unknown data type: name=" + this.name + ", dataType=" + this.dataType);
        }
    }

    /**
     * The value must already be the Java type matching dataType, as PropertiesCodec.decode yields
     * for the same tag.
     */
    public void write(SharedPreferences.Editor prefs, Object value) {
        switch (dataType) {
            case INTEGER: {
                try {
                    // A ClassCastException, or a NullPointerException when a null is unboxed, is
                    // caught and logged, so the field is skipped and the caller never sees the
                    // error.
                    prefs.putInt(name, (Integer) value);
                } catch (Exception e) {
                    LegacyPreferenceFilter.logger.logWarning("Failed to parse or write integer: name=" + name + ", value=" + value, e);
                }
                break;
            }
            case STRING: {
                try {
                    prefs.putString(name, (String) value);
                } catch (Exception e) {
                    LegacyPreferenceFilter.logger.logWarning("Failed to parse or write string: name=" + name + ", value=" + value, e);
                }
                break;
            }
            case BOOLEAN: {
                try {
                    prefs.putBoolean(name, (Boolean) value);
                } catch (Exception e) {
                    LegacyPreferenceFilter.logger.logWarning("Failed to parse or write boolean: name=" + name + ", value=" + value, e);
                }
                break;
            }
            case STRING_SET: {
                try {
                    prefs.putStringSet(name, (Set<String>) value);
                } catch (Exception e) {
                    LegacyPreferenceFilter.logger.logWarning("Failed to parse or write string set: name=" + name + ", value=" + value, e);
                }
                break;
            }
            default: {
                // An unknown type is only logged; nothing is written for the field.
                LegacyPreferenceFilter.logger.logNotice("Unknown data type. Make sure to declare the correct data type. name=" + name + ", dataType=" + dataType);
                break;
            }
        }
    }
}
