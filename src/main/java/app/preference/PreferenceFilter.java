package app.preference;

import android.content.Context;

import com.milerio.android.preference.PreferenceException;

import app.support.PropertyGroup;

import java.util.Set;

/**
 * Converts one filter's own field names between ResourcePreferences and the file's PropertyGroup.
 * PreferencesAdmin rejects a filter whose name or any field name is already registered.
 */
public interface PreferenceFilter {

	/**
	 * Get the <code>PreferenceFilter</code>'s name.
	 * 
	 * @return the name
	 */
	String getName();

	/**
	 * Inflate the filter's preferences.
	 * 
	 * @param context
	 *            the android-context
	 */
	void inflatePreferences(Context context);

	/**
	 * Retrieve a set of field names that all belong to this filter.
	 * 
	 * @return a set of field names
	 */
	Set getFieldNames();

	/**
	 * Called once during registration, after the duplicate checks and before inflatePreferences.
	 */
	void checkAndMigrateLegacyFields(ResourcePreferences preferences);

	/**
	 * Export the <code>Preferences</code> to settings to be saved as a file.
	 * 
	 * @param preferences
	 *            the source
	 * @param settings
	 *            the target
	 */
	void fromInternalToFile(ResourcePreferences preferences, PropertyGroup settings);

	/**
	 * Apply the <code>settings</code> to the <code>preferences</code>.
	 * 
	 * @param settings
	 *            the preference values as <code>PropertyGroup</code>'s
	 * @param preferences
	 *            the target <code>Preferences</code>
	 * 
	 * @throws PreferenceException
	 *             if converting fails
	 */
	void fromFileToInternal(PropertyGroup settings, ResourcePreferences preferences) throws PreferenceException;

}
