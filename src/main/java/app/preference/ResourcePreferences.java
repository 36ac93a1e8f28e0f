/*
 * Reads typed settings from the shared preferences and, when a key is unset or cannot be parsed,
 * falls back to a value from the app's resources through ThemeResources. Integers and longs are
 * kept as strings, so getters parse them and writers store text through putObject. Booleans are
 * stored as real booleans.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.TypedValue;

import app.license.AppUtils;
import app.support.ThemeResources;

public class ResourcePreferences extends PreferenceStore {

  public ThemeResources resourceValues;

  public ResourcePreferences(Context context, boolean asBatch) {
    super(context, asBatch);
    this.resourceValues = new ThemeResources(context);
  }

  public ResourcePreferences(Context context, SharedPreferences preferences, boolean asBatch) {
    super(context, preferences, asBatch);
    this.resourceValues = new ThemeResources(context);
  }

  public Boolean getBooleanOrDefault(String key, Boolean defaultValue) {
    // contains is checked first because getBoolean alone cannot tell a stored false from a missing
    // key; the false default here is never used.
    return contains(key) ? Boolean.valueOf(preferences.getBoolean(key, false)) : defaultValue;
  }

  public Boolean getBooleanResource(String key, int rId) {
    // Get boolean with default value
    Boolean bValue = getBooleanOrDefault(key, null);
    if (bValue == null) {
      // Get boolean from resources
      ThemeResources res = resourceValues;
      // resolveRefs is true, so a reference resource is followed to its final value before its
      // type is checked.
      res.resources.getValue(rId, res.typedValue, true);
      // A string resource such as "true" is parsed, and any other text gives false; a bool
      // resource is read directly.
      bValue =
          res.typedValue.type == TypedValue.TYPE_STRING
              ? AppUtils.parseBooleanOrDefault(res.resources.getString(rId), Boolean.FALSE)
                  .booleanValue()
              : res.resources.getBoolean(rId);
    }
    return bValue;
  }

  public Integer getIntegerOrDefault(String key, Integer defaultValue) {
    return AppUtils.parseIntOrDefault(preferences.getString(key, null), defaultValue);
  }

  public Integer getIntegerResource(String key, int rId) {
    // Get integer with default value
    Integer nValue = AppUtils.parseIntOrDefault(preferences.getString(key, null), null);
    if (nValue == null) {
      // Get integer from resources
      ThemeResources res = resourceValues;
      res.resources.getValue(rId, res.typedValue, true);
      // A string resource that does not parse as an int becomes 0.
      nValue =
          res.typedValue.type == TypedValue.TYPE_STRING
              ? AppUtils.parseIntOrDefault(res.resources.getString(rId), Integer.valueOf(0))
                  .intValue()
              : res.resources.getInteger(rId);
    }
    return nValue;
  }

  public Long getLongResource(String key, int rId) {
    // Get long with default value
    Long lValue = AppUtils.parseLongOrDefault(preferences.getString(key, null), null);
    if (lValue == null) {
      // Get long from resources
      ThemeResources res = resourceValues;
      res.resources.getValue(rId, res.typedValue, true);
      // A non-string resource is read as an int and widened to long.
      lValue =
          res.typedValue.type == TypedValue.TYPE_STRING
              ? AppUtils.parseLongOrDefault(res.resources.getString(rId), Long.valueOf(0L))
                  .longValue()
              : (long) res.resources.getInteger(rId);
    }
    return lValue;
  }

  /**
   * defaultValue is ignored, so a missing key returns null.
   */
  public String getStringOrNull(String key, String defaultValue) {
    // Get preference value; the default value is not used
    return preferences.getString(key, null);
  }

  public String getStringResource(String key, int rId) {
    // Get preference value from resources if not defined
    String sValue = preferences.getString(key, null);
    return sValue == null ? resourceValues.resources.getString(rId) : sValue;
  }

  public boolean putBooleanValue(String key, Object value) {
    Editor editor = getEditor();
    // The value's text is parsed, so null or anything other than "true" in any letter case stores
    // false.
    editor.putBoolean(
        key,
        AppUtils.parseBooleanOrDefault((value == null ? null : value.toString()), Boolean.FALSE)
            .booleanValue());
    return commit();
  }

  public boolean putIntegerValue(String key, Object value) {
    // A null or non-integer value, such as "1.5", is stored as "0", as text that
    // getIntegerOrDefault parses back.
    return putObject(
        key,
        AppUtils.parseIntOrDefault((value == null ? null : value.toString()), Integer.valueOf(0))
            .intValue());
  }

  public boolean putLongValue(String key, Object value) {
    return putObject(
        key,
        AppUtils.parseLongOrDefault((value == null ? null : value.toString()), Long.valueOf(0))
            .longValue());
  }
}
