/*
 * Wraps a SharedPreferences instance with one lazily created Editor that every put and remove call
 * shares. Each write calls getEditor, then commit. In batch mode, commit writes the pending editor
 * synchronously and discards it. Otherwise commit returns true without touching the editor, so
 * edits stay pending in it.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PreferenceStore {

  /** {@link Context}. */
  public Context context;

  /** {@link SharedPreferences}. */
  public SharedPreferences preferences;

  /** Commit option. */
  public boolean batchMode;

  /** Pending editor, reset after a commit. */
  public Editor editor;

  public PreferenceStore(Context context, boolean asBatch) {
    // Only the application context is kept; the preferences still come from the context passed in.
    this.context = (context != null) ? context.getApplicationContext() : null;
    this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    this.batchMode = asBatch;
    this.editor = null;
  }

  public PreferenceStore(Context context, SharedPreferences preferences, boolean asBatch) {
    this.context = (context != null) ? context.getApplicationContext() : null;
    // A null preferences argument falls back to the default shared preferences of the given
    // context.
    this.preferences =
        (preferences == null)
            ? PreferenceManager.getDefaultSharedPreferences(context)
            : preferences;
    this.batchMode = asBatch;
    this.editor = null;
  }

  public final boolean contains(String key) {
    return preferences.contains(key);
  }

  public boolean commit() {
    boolean committed;
    if (batchMode) {
      // In batch mode with no pending editor, there is nothing to write, so the result is false.
      if (editor != null) {
        committed = editor.commit();
        // Dropping the editor makes the next write start a fresh one through getEditor.
        editor = null;
      } else {
        committed = false;
      }
    } else {
      committed = true;
    }
    return committed;
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return preferences.getBoolean(key, defaultValue);
  }

  public final Editor getEditor() {
    if (editor == null) {
      editor = preferences.edit();
    }
    return editor;
  }

  public String getString(String key, String defaultValue) {
    return preferences.getString(key, defaultValue);
  }

  public boolean remove2(String key) {
    Editor editor = getEditor();
    editor.remove(key);
    return commit();
  }

  public boolean putBoolean2(String key, boolean value) {
    Editor editor = getEditor();
    editor.putBoolean(key, value);
    return commit();
  }

  public boolean putObject(String key, Object value) {
    Editor editor = getEditor();
    // Any object is stored as its toString() text, and a null value is stored as a null string.
    editor.putString(key, value == null ? null : value.toString());
    return commit();
  }
}
