/*
 * Declares the "KEYBOARD" group of preference keys. Each key is prefixed through
 * BasePreferenceFilter.buildFieldName, and a factory registers the keys with their data types.
 * KeyboardConfiguration reads and writes its settings under these public constants, and the
 * version key and version number are handed to the base class.
 */
package com.android.inputmethod.milerio.preferences;

import android.content.Context;

import app.preference.BasePreferenceFilter;
import app.preference.DataType;

import com.milerio.android.preference.PreferenceException;

public class PreferencesFilterKeyboard extends BasePreferenceFilter {
  private static final String FILTER_NAME;
  private static final int CURRENT_PREF_VERSION;
  /**
   * The key under which the base class keeps the group's version. It is paired with
   * CURRENT_PREF_VERSION in the constructor.
   */
  private static final String PREF_VERSION;
  public static final String PREF_SCAN_KEY_LEFT_OF_MICROPHONE;
  public static final String PREF_SETTINGS_KEY_SUGGESTIONS_STRIP;
  public static final String PREF_SUGGESTION_BAR_NUMERIC_KEYBOARD;
  public static final String PREF_SCAN_KEY_LEFT_OF_SPACEBAR;
  public static final String PREF_SCAN_KEY_REPLACES_KEY;
  public static final String PREF_TEXT_SHORTCUTS_KEY_SUGGESTIONS_STRIP;
  public static final String PREF_TOUCH_NOISEFILTER_TIME;
  public static final String PREF_TOUCH_NOISEFILTER_DISTANCE;
  public static final String PREF_SHOW_SOFTKEYBOARD_ALWAYS;
  public static final String PREF_EXTERNAL_ACTION;
  public static final String PREF_ENABLE_SWIPE_KEYBOARD;
  public static final String PREF_ENABLE_SWIPE_SCAN;
  public static final String PREF_ENABLE_SWIPE_CLEAR_TEXT;
  public static final String PREF_EXTERNAL_ACTION_TYPE;
  public static final String PREF_EXTERNAL_ACTION_STRING;
  public static final String PREF_EXTERNAL_ACTION_COMPONENT;
  
  static {
    // Must be assigned before any buildFieldName call below, because the helper reads it. Since it
    // is set in this block rather than as a constant, moving it lower would build every key from
    // null.
    FILTER_NAME = "KEYBOARD";
    CURRENT_PREF_VERSION = 2;
    PREF_VERSION = buildFieldName("VERSION");
    // The stored names don't always match the constant names. Renaming a constant keeps stored
    // values, but changing a string here makes values saved under the old key unreachable through
    // this constant.
    PREF_SCAN_KEY_LEFT_OF_MICROPHONE = buildFieldName("KEY_SUGGESTION_STRIP_BARCODE");
    PREF_SETTINGS_KEY_SUGGESTIONS_STRIP = buildFieldName("KEY_SUGGESTION_STRIP_SETTINGS");
    PREF_SUGGESTION_BAR_NUMERIC_KEYBOARD = buildFieldName("SUGGESTION_STRIP_NUMERIC_KEYBOARD");
    PREF_SCAN_KEY_LEFT_OF_SPACEBAR = buildFieldName("KEY_BARCODE_SPACEBAR");
    PREF_SCAN_KEY_REPLACES_KEY = buildFieldName("KEY_BARCODE_REPLACES");
    PREF_TEXT_SHORTCUTS_KEY_SUGGESTIONS_STRIP = buildFieldName("KEY_SUGGESTION_STRIP_TEXT_SHORTCUTS");
    PREF_TOUCH_NOISEFILTER_TIME = buildFieldName("TOUCH_NOISEFILTER_TIME");
    PREF_TOUCH_NOISEFILTER_DISTANCE = buildFieldName("TOUCH_NOISEFILTER_DISTANCE");
    PREF_SHOW_SOFTKEYBOARD_ALWAYS = buildFieldName("SHOW_SOFTKEYBOARD_ALWAYS");
    PREF_ENABLE_SWIPE_KEYBOARD = buildFieldName("ENABLE_SWIPE_KEYBOARD");
    PREF_ENABLE_SWIPE_SCAN = buildFieldName("ENABLE_SWIPE_SCAN");
    PREF_ENABLE_SWIPE_CLEAR_TEXT = buildFieldName("ENABLE_SWIPE_CLEAR_TEXT");
    PREF_EXTERNAL_ACTION = buildFieldName("EXTERNAL_ACTION");
    PREF_EXTERNAL_ACTION_TYPE = buildFieldName("EXTERNAL_ACTION_TYPE");
    PREF_EXTERNAL_ACTION_STRING = buildFieldName("EXTERNAL_ACTION_STRING");
    PREF_EXTERNAL_ACTION_COMPONENT = buildFieldName("EXTERNAL_ACTION_COMPONENT");
  }
  
  public PreferencesFilterKeyboard () {
    // Passes the group name, the version key and the current version number to the base filter.
    super(FILTER_NAME, PREF_VERSION, CURRENT_PREF_VERSION);
  }
  
  private static String buildFieldName (String name) {
    // Prefixes name with FILTER_NAME through the base helper, so all keys of this group share one
    // prefix.
    return BasePreferenceFilter.buildFieldName(FILTER_NAME, name);
  }
  
  public static PreferencesFilterKeyboard createDefault(Context context) {
    // Registers each key with its type. The replacement list is registered as a string because it
    // holds the JSON array text written by KeyboardConfiguration.setScanKeyReplaceList.
    PreferencesFilterKeyboard result = new PreferencesFilterKeyboard();

    try {
      result.addField(PREF_SCAN_KEY_LEFT_OF_SPACEBAR, DataType.DT_BOOLEAN);
      result.addField(PREF_SCAN_KEY_LEFT_OF_MICROPHONE, DataType.DT_BOOLEAN);
      result.addField(PREF_SCAN_KEY_REPLACES_KEY, DataType.DT_STRING);
      result.addField(PREF_SETTINGS_KEY_SUGGESTIONS_STRIP, DataType.DT_BOOLEAN);
      result.addField(PREF_TEXT_SHORTCUTS_KEY_SUGGESTIONS_STRIP, DataType.DT_BOOLEAN);
      result.addField(PREF_SUGGESTION_BAR_NUMERIC_KEYBOARD, DataType.DT_BOOLEAN);
      result.addField(PREF_TOUCH_NOISEFILTER_TIME, DataType.DT_INT);
      result.addField(PREF_TOUCH_NOISEFILTER_DISTANCE, DataType.DT_INT);
      result.addField(PREF_SHOW_SOFTKEYBOARD_ALWAYS, DataType.DT_BOOLEAN);
      result.addField(PREF_ENABLE_SWIPE_KEYBOARD, DataType.DT_BOOLEAN);
      result.addField(PREF_ENABLE_SWIPE_SCAN, DataType.DT_BOOLEAN);
      result.addField(PREF_ENABLE_SWIPE_CLEAR_TEXT, DataType.DT_BOOLEAN);
      result.addField(PREF_EXTERNAL_ACTION_TYPE, DataType.DT_STRING);
      result.addField(PREF_EXTERNAL_ACTION_STRING, DataType.DT_STRING);
      result.addField(PREF_EXTERNAL_ACTION_COMPONENT, DataType.DT_STRING);
    } catch (PreferenceException e) {
      // One try covers every addField call, so the first PreferenceException skips the remaining
      // registrations. The filter is still returned, holding only the fields added before the
      // failure.
      BasePreferenceFilter.getLogger().logNotice(e.getMessage());
    }
    return result;
  }
  
  /**
   * Registers the keys of the given preference screen resource.
   */
  public void registerResourceFileExternal (int resourceId) {
    registerResourceFile(resourceId);
  }
}
