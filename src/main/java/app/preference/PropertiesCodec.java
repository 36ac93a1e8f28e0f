/*
 * Turns preference values into text and back: each encoded value is a type tag from
 * ValueType.toTag followed by the value, where booleans and integers are plain text, strings a
 * quoted JSON string and string sets a JSON array. decode finds the type from the tag at the start
 * of the stored text, so the tag written by encode decides how the value is read back.
 */
package app.preference;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesCodec {
    public Properties properties;

    public PropertiesCodec(Properties properties) {
        this.properties = properties;
    }

    public static String encode(ValueType dataType, Object decodedValue) {
        switch (dataType) {
            case BOOLEAN:
            case INTEGER: {
                // String concatenation turns a null value into the text "null" after the tag.
                return ValueType.toTag(dataType) + decodedValue;
            }
            case STRING: {
                // quote wraps the string in double quotes and escapes quotes, backslashes and
                // control characters.
                return ValueType.toTag(dataType) + JSONObject.quote((String) decodedValue);
            }
            case STRING_SET: {
                // The array order follows the set's iteration order, so equal sets may encode
                // differently.
                JSONArray array = new JSONArray((Set) decodedValue);
                return ValueType.toTag(dataType) + array.toString();
            }
            default:
                throw new IllegalArgumentException("Unknown type of data: " + dataType);
        }
    }

    public Object decode(String key) throws JSONException {
        String encodedValue = properties.getProperty(key);
        ValueType dataType = null;
        if (encodedValue != null) {
            // The first tag, in values() order, that the text starts with wins, so if one tag were
            // a prefix of another the earlier constant would be chosen.
            for (ValueType dt : ValueType.values()) {
                if (encodedValue.startsWith(ValueType.toTag(dt))) {
                    dataType = dt;
                    break;
                }
            }
            if (dataType == null) {
                LegacyPreferenceFilter.logger.logNotice("Failed to check data type of object. encodedValue=" + encodedValue);
            }
        } else {
            LegacyPreferenceFilter.logger.logDebug("Could not check data type of object. Object is null");
        }
        if (dataType != null) {
            Object valueObject = null;
            switch (dataType) {
                case INTEGER: {
                    // A non-numeric remainder throws NumberFormatException, not JSONException, so
                    // callers need to catch more than the declared exception.
                    Integer value = Integer.parseInt(encodedValue.substring(ValueType.toTag(dataType).length()));
                    valueObject = value;
                    break;
                }
                case BOOLEAN: {
                    // Any remainder other than "true", ignoring case, decodes to false instead of
                    // failing.
                    boolean value = Boolean.parseBoolean(encodedValue.substring(ValueType.toTag(dataType).length()));
                    valueObject = value;
                    break;
                }
                case STRING: {
                    // The quoted string is wrapped in brackets so the JSON array parser reads it;
                    // a remainder of "a\"b" becomes ["a\"b"], and element 0 is the text a"b.
                    String sIn = "[" + encodedValue.substring(ValueType.toTag(dataType).length()) + "]";
                    JSONArray array = new JSONArray(sIn);
                    String value = array.getString(0);
                    valueObject = value;
                    break;
                }
                case STRING_SET: {
                    String sSetIn = encodedValue.substring(ValueType.toTag(dataType).length());
                    JSONArray array = new JSONArray(sSetIn);
                    Set<String> set = new HashSet<String>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is taken as text, and duplicates collapse in the set.
                        String item = array.optString(i);
                        set.add(item);
                    }
                    valueObject = set;
                    break;
                }
                default:
                    throw new IllegalArgumentException("Unknown type of data: " + dataType);
            }
            return valueObject;
        }
        // Reached when the key is missing or no tag matched.
        throw new IllegalArgumentException("Could not decode value. dataType=" + dataType);
    }
}
