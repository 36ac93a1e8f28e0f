package app.preference;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.license.AppUtils;

import com.milerio.android.preference.MultiSelectListPreference;
import com.milerio.android.preference.PreferenceException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Wraps a SharedPreferences with one lazily created editor. The put methods here do not commit;
 * their changes stay pending in that editor until commit() is called.
 */
public class BasePreferences {

  /** Shared Preferences object. */
  public SharedPreferences preferences;

  /** Shared Preferences editor. */
  public Editor editor;

  /**
   * Leaves preferences null, so every reader and getEditor() throws until the field is assigned.
   */
  public BasePreferences() {
    this.preferences = null;
    this.editor = null;
  }

  public BasePreferences(SharedPreferences preferences) {
    this.preferences = preferences;
    this.editor = null;
  }

  /**
   * A null set yields an empty array. Each element goes through toString(), so a null element
   * would throw.
   */
  private String[] toStringArray(Set<?> set) {
    String[] array = new String[set == null ? 0 : set.size()];
    int index = 0;
    if (set != null) {
      for (Object item : set) {
        array[index++] = item.toString();
      }
    }
    return array;
  }

  /** Commit pending changes and reset current editor to {@code null}. */
  public void commit() {
    // Does nothing when no edit is pending. Clearing the editor makes the next put start a fresh
    // edit.
    if (editor != null) {
      editor.commit();
      editor = null;
    }
  }

  /**
   * Return the {@link String} preference string for the Boolean value.
   *
   * @param key the preference key.
   * @return the {@link String} preference string.
   */
  public String getBooleanAsString(String key) {
    // Returns null rather than "false" when the key is absent, so callers can tell an unset value
    // from false.
    return preferences.contains(key) ? String.valueOf(preferences.getBoolean(key, false)) : null;
  }

  /**
   * Return the delimiter separated {@link String} preference string for the {@link Set} value.
   *
   * @param key the preference key.
   * @return the delimiter separated {@link String} preference string.
   */
  public String getStringSet(String key) {
    // The stored value is in serialized form and is returned joined with ';'. An absent key yields
    // "" rather than null.
    String serialized = preferences.getString(key, null);
    Set<String> set = serialized != null ? MultiSelectListPreference.deserialize(serialized) : null;
    return set != null ? AppUtils.joinSet(set, ";") : "";
  }

  public Editor getEditor() {
    if (editor == null) {
      editor = preferences.edit();
    }
    return editor;
  }

  /**
   * Parses a boolean preference value.
   *
   * @param key A preference identifier.
   * @param value A preference value.
   * @return The parsed value.
   */
  public boolean parseBoolean(String key, String value) throws PreferenceException {
    try {
      return Boolean.parseBoolean(value);
    } catch (NumberFormatException ex) {
      throw new PreferenceException(key, value, ex);
    }
  }

  /**
   * Add a <code>String</code> value for a preference.
   *
   * @param key A preference key
   * @param value A property value.
   */
  public void putString2(String key, String value) {
    // Not committed here; the value stays pending until commit().
    Editor editor = getEditor();
    editor.putString(key, value);
  }

  /**
   * Add a serialized <code>Set<String></code> value for a preference.
   *
   * @param key A preference key
   * @param value A property value.
   */
  public void putSerializedSet(String key, String value) {
    // The value is split on ';' into a set, e.g. "a;b;a" becomes {a, b}: duplicates collapse and
    // order is not kept. String.split drops trailing empty parts, so "a;;" gives {a}, while "a;;b"
    // also keeps an empty element. A null value serializes a null set.
    Set<String> valueSet = null;
    if (value != null) {
      valueSet = new HashSet<String>();
      Collections.addAll(valueSet, value.split(";"));
    }
    final String serialized = MultiSelectListPreference.serialize(valueSet);
    Editor editor = getEditor();
    editor.putString(key, serialized);
  }

  /**
   * Add a <code>Set<String></code> value for a preference.
   *
   * @param key A preference key
   * @param value A property value.
   */
  @SuppressLint("NewApi")
  public void putStringSet2(String key, String value) {
    // Splits exactly like putSerializedSet but stores a native string set. A null value passes a
    // null set, which the editor treats as removing the key.
    Set<String> valueSet = null;
    if (value != null) {
      valueSet = new HashSet<String>();
      Collections.addAll(valueSet, value.split(";"));
    }
    Editor editor = getEditor();
    editor.putStringSet(key, valueSet);
  }

  /**
   * Returns a simple string representation of the object.
   *
   * @return a string representation of the object.
   */
  @Override
  public String toString() {
    // Keys are sorted so the dump has a stable order.
    String[] keys = toStringArray(preferences.getAll().keySet());
    StringBuilder builder = new StringBuilder("BASE -- {\n");
    Arrays.sort(keys);
    for (String key : keys) {
      builder.append(
          new StringBuilder()
              .append("  ")
              .append(
                  new StringBuilder()
                      .append(key)
                      .append(" = '")
                      .append(preferences.getAll().get(key))
                      .append("';")
                      .toString())
              .append("\n")
              .toString());
    }
    builder.append("} -- BASE\n");
    return builder.toString();
  }
}
