/*
 * Gives the keyboard typed reads and writes of its stored settings, through one process-wide
 * instance built over ResourcePreferences, under the key constants of PreferencesFilterKeyboard.
 * Call createInstance or createIfNotExist before getInstance. The external action is kept as three
 * values: a type, an action string and a component key. The component key is resolved against the
 * activity list of the shared AppListLoader, and storing a new action string reloads that list.
 * Scan-key replacements are stored as one JSON array string of KeyReplace objects.
 */
package com.android.inputmethod.milerio.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import app.resolver.ActivityListModel;
import app.resolver.AppListLoader;
import app.resolver.ResolvedActivity;
import app.preference.ResourcePreferences;
import app.license.AppUtils;
import app.logging.LogManager;
import app.logging.Logger;

import com.android.inputmethod.latin.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardConfiguration {
  /** What the action key (-16) does: nothing of its own, or start the custom intent action. */
  public enum ActionType { NONE, CUSTOM }

  /**
   * Set only by createInstance. Until then, getInstance throws a NullPointerException.
   */
  private static KeyboardConfiguration s_instance = null;
  private final ResourcePreferences m_preferences;
  /**
   * Taken from AppListLoader.instance, or created and stored there, so every configuration reads
   * the same activity list.
   */
  private final AppListLoader m_componentAdmin;
  
  public static Logger logger = LogManager.getLogger("ACME " + KeyboardConfiguration.class.getSimpleName());

  /**
   * Creates the instance on the first call and returns the existing one after that, so it never
   * reaches the exception in createInstance through this path.
   */
  public static KeyboardConfiguration createIfNotExist (Context context) {
    return s_instance == null ? 
              createInstance (context) :
                getInstance ();
  }
  
  /**
   * A second call throws. Callers that can't be sure no instance exists yet should use
   * createIfNotExist.
   */
  public static KeyboardConfiguration createInstance (Context context) {
    if (s_instance != null) {
      throw new IllegalStateException("Internal Error: KeyboardConfiguration instance created more than once!");
    }
    
    ResourcePreferences preferences = new ResourcePreferences(context, true);
    s_instance = new KeyboardConfiguration (preferences);
    return s_instance;
  }
  
  public static KeyboardConfiguration getInstance () {
    return Objects.<KeyboardConfiguration>requireNonNull(s_instance, "Internal Error: KeyboardConfiguration instance must be created before use!");
  }

  /**
   * Doesn't set s_instance, so instances built here directly are not what getInstance returns.
   */
  public KeyboardConfiguration (ResourcePreferences preferences) {
    m_preferences = preferences;
    Context context = m_preferences.context;
    AppListLoader componentAdmin = AppListLoader.instance;
    // create the shared component admin on first use
    if (componentAdmin == null) {
      componentAdmin = new AppListLoader(context);
      AppListLoader.instance = componentAdmin;
    }
    m_componentAdmin = componentAdmin;
  }
  
  public String getExternActionString_Default () {
    return m_preferences.context.getString(R.string.external_action_actionstr_for_bcscanner);
  }
  
  /**
   * Returns the activity whose key equals componentKey. A null key, no match, or any Throwable during
   * lookup falls back to the first list entry, so null comes back only for an empty list.
   */
  public ResolvedActivity getExternalActionComponent (String componentKey) {
    ResolvedActivity result = null;
    try {
      if (componentKey != null) {
        ActivityListModel model = m_componentAdmin.model;
        
        // The scan holds the model's monitor, the same lock the fallback below and
        // isExternalActionComponentListLoaded take.
        synchronized (model) {
          for (Object v : model.items){
            ResolvedActivity activity = (ResolvedActivity) v;
            if ( activity.getKey ().equals (componentKey) ) {
              result = activity;
              break;
            }
          }
        }
      }
    } catch (Throwable t) {
      logger.logWarning("Error while creating external action from %s", t, componentKey);
    }
    
    if (result == null) { // default is the first element of the list
      ActivityListModel model = m_componentAdmin.model;
      synchronized (model) {
        List items = model.items;

        // An empty list is the only case where the result is null.
        result = items.size() != 0 ? (ResolvedActivity) items.get(0) : null;
      }
    }
    
    return result;
  }
  
  public String getExternalActionComponentKey () {
    // Returns null when no component was stored, and getExternalActionComponent turns that into
    // the first list entry.
    return m_preferences.getStringOrNull(PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION_COMPONENT, null);
  }
  
  public ResolvedActivity getExternalActionComponentSelected () {
    // Logs the loader's state before resolving the stored key.
    logger.logDebug("+++ getExternalActionComponentSelected:\n%s", new Object[]{m_componentAdmin});
    return getExternalActionComponent (getExternalActionComponentKey ());
  }
  
  public String getExternalActionString () {
    return m_preferences.getString(PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION_STRING, getExternActionString_Default());
  }

  public KeyboardConfiguration.ActionType getExternalActionType () {
    String actionTypeStr = m_preferences.getString(PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION_TYPE, "");
    // The stored name is mapped to an ActionType, with NONE passed as the fallback. Because
    // setExternalActionType stores name(), a stored "CUSTOM" comes back as CUSTOM.
    return (KeyboardConfiguration.ActionType) AppUtils.enumOrDefault(ActionType.class, actionTypeStr, KeyboardConfiguration.ActionType.NONE);
  }
  
  /**
   * An unset or empty preference returns an empty list without parsing. If the JSON is malformed,
   * the exception is printed and the list keeps the items parsed before the failure. For example,
   * [{"key":"A","replacementType":"AddToContextMenu"}] yields one KeyReplace with empty labels.
   */
  public ArrayList getScanKeyReplaceList () {
    ArrayList result = new ArrayList();
    String list = m_preferences.getString(PreferencesFilterKeyboard.PREF_SCAN_KEY_REPLACES_KEY, "");
    if (list.length() == 0) {
      return result;
    }
    
    try {
      JSONArray jsonArray = new JSONArray(list);
      for(int i=0; i < jsonArray.length(); i++) {
        JSONObject jsonArrayItem = jsonArray.getJSONObject(i);
        KeyReplace keyReplace = new KeyReplace (jsonArrayItem);
        result.add (keyReplace);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    return result;
  }
  
  public String getScanKeyReplaceListAsString () {
    ArrayList keyReplaces = getScanKeyReplaceList ();
    StringBuilder builder = new StringBuilder ();
    // The flag makes ", " go only between keys. Keys "A" and "B" give "A, B", one key gives "A",
    // and no keys give "".
    boolean bStart = true;
    Iterator iter = keyReplaces.iterator ();
    while (iter.hasNext ()) {
      KeyReplace keyReplace = (KeyReplace) iter.next ();

      if (bStart) {
        bStart = false;
      } else {
        builder.append (", ");
      }
      builder.append (keyReplace.getKey ());
    }
    return builder.toString ();
  }
  
  public boolean isExternalActionComponentListLoaded () {
    ActivityListModel model = m_componentAdmin.model;
    
    synchronized (model) {
      // Reads the finished flag under the same model lock used when the list is scanned.
      return model.finished;
    }
  }
  
  public boolean isExternalActionEnabled (){
    // True only for CUSTOM, since NONE is the only other constant.
    return getExternalActionType () != ActionType.NONE;
  }
  
  public boolean isScanKeyMicrophoneVisible () {
    return m_preferences.getBooleanOrDefault(
            PreferencesFilterKeyboard.PREF_SCAN_KEY_LEFT_OF_MICROPHONE, true /*default*/);
  }
  
  public boolean isScanKeyVisibleNextToSpaceBar () {
    return m_preferences.getBooleanOrDefault(
            PreferencesFilterKeyboard.PREF_SCAN_KEY_LEFT_OF_SPACEBAR, true /*default*/);
  }
  
  public boolean isSettingsKeySuggestionStripVisible () {
    return m_preferences.getBooleanOrDefault(
            PreferencesFilterKeyboard.PREF_SETTINGS_KEY_SUGGESTIONS_STRIP, true /*default*/);
  }
  
  public boolean isSoftKeyboardAlwaysVisible () {
    return m_preferences.getBoolean(PreferencesFilterKeyboard.PREF_SHOW_SOFTKEYBOARD_ALWAYS, false /*default*/);
  }
  
  public boolean isSwipeClearTextEnabled () {
    return m_preferences.getBoolean(PreferencesFilterKeyboard.PREF_ENABLE_SWIPE_CLEAR_TEXT, false);
  }
  
  public boolean isSwipeKeyboardEnabled () {
    return m_preferences.getBoolean(PreferencesFilterKeyboard.PREF_ENABLE_SWIPE_KEYBOARD, true);
  }

  public boolean isSwipeScanEnabled () {
    return m_preferences.getBoolean(PreferencesFilterKeyboard.PREF_ENABLE_SWIPE_SCAN, true);
  }

  public boolean isTextShortcutKeySuggestionStripVisible () {
    return m_preferences.getBooleanOrDefault(
            PreferencesFilterKeyboard.PREF_TEXT_SHORTCUTS_KEY_SUGGESTIONS_STRIP, true /*default*/);
  }
  
  public boolean setExternalActionComponentKey (String componentKey) {
    return m_preferences.putObject(PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION_COMPONENT, componentKey);
  }
  
  public boolean setExternalActionString (String actionString) {
    boolean stored = m_preferences.putObject(PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION_STRING, actionString);
    // The activity list is reloaded for the new action string only after the store succeeds; the
    // debug log runs either way.
    if (stored) { // changing shared preferences succeeded
      m_componentAdmin.model.load(actionString, false);
    }
    logger.logDebug("+++ setExternalActionString:\n%s", new Object[]{m_componentAdmin});
    return stored;
  }
  
  public boolean setExternalActionType (ActionType actionType) {
    // Stored by name() so that getExternalActionType can map it back to the constant.
    return m_preferences.putObject(PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION_TYPE, actionType.name ());
  }
  
  /**
   * Each KeyReplace is written through getJSONObject into one array string under the key that
   * getScanKeyReplaceList reads. Labels are not saved, so they come back empty on reading.
   */
  public void setScanKeyReplaceList (ArrayList lReplaces) {
    JSONArray resultJsonArray = new JSONArray();
    Iterator iter = lReplaces.iterator ();
    while (iter.hasNext ()) {
      KeyReplace keyReplace = (KeyReplace) iter.next ();
      JSONObject jsonObject = keyReplace.getJSONObject ();
      resultJsonArray.put(jsonObject);
    }
    
    m_preferences.putObject(PreferencesFilterKeyboard.PREF_SCAN_KEY_REPLACES_KEY, resultJsonArray.toString());
  }
  
  public boolean showSuggestionBarInNumericKeyboard () {
    return m_preferences.getBooleanOrDefault(
            PreferencesFilterKeyboard.PREF_SUGGESTION_BAR_NUMERIC_KEYBOARD, true /*default*/);
  }
  
  public int touchNoiseThresholdDistance () {
    // The stored distance is in millimetres, with 2 passed as the default.
    return m_preferences.getIntegerOrDefault(PreferencesFilterKeyboard.PREF_TOUCH_NOISEFILTER_DISTANCE, 2);
  }
  
  public int touchNoiseThresholdDistancePx () {
    Resources res = m_preferences.context.getResources();
    int distance = touchNoiseThresholdDistance();
    // applyDimension with COMPLEX_UNIT_MM computes mm * xdpi / 25.4, and the cast drops the
    // fraction. For example, 2 mm on a display with an xdpi of 254 gives 20 px, and at 160 xdpi it
    // gives 12.59, which becomes 12.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, distance, res.getDisplayMetrics());
  }
  
  public int touchNoiseThresholdTime () {
    return m_preferences.getIntegerOrDefault(PreferencesFilterKeyboard.PREF_TOUCH_NOISEFILTER_TIME, 0);
  }
}
