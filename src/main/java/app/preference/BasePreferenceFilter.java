package app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.milerio.android.preference.MultiSelectListPreference;
import com.milerio.android.preference.PreferenceException;

import app.logging.Logger;
import app.license.AppUtils;
import app.support.PropertyGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Filter over a map of PreferenceEntry objects keyed by field name. The version is itself a
 * registered field, and types are dispatched by DataType ordinal.
 */
public abstract class BasePreferenceFilter implements PreferenceFilter {
	public static Logger logger = PreferencesAdmin.log;

	/**
	 * For example, ("scan", "beep") gives "scan.beep".
	 */
	public static String buildFieldName(String sCategory, String sFieldName) {
		return sCategory + "." + sFieldName;
	}

	public static Logger getLogger() {
		return logger;
	}

	
	private int m_nVersionCurrent; 	

	private Map m_mapFields;

	private String m_sName;

	private Set m_setFieldNames; 	

	private Set m_setResourceFiles;

	private String m_sVersionFieldName;

	/**
	 * Registers no version field. The name stays "<not set>" and the version -1, which equals what
	 * readPreferenceVersion(Properties) returns for a missing key, so such a file never counts as
	 * needing migration.
	 */
	@Deprecated
	public BasePreferenceFilter(String sName) {
		this.m_sName = sName;
		this.m_mapFields = new HashMap();
		this.m_setFieldNames = new HashSet();
		this.m_sVersionFieldName = "<not set>";
		this.m_nVersionCurrent = -1; 
		this.m_setResourceFiles = new HashSet();
	}

	public BasePreferenceFilter(String sName, String sFieldVersion,
			int nVersion) {
		this.m_sName = sName;
		this.m_mapFields = new HashMap();
		this.m_setFieldNames = new HashSet();
		this.m_sVersionFieldName = sFieldVersion;
		this.m_nVersionCurrent = nVersion;
		this.m_setResourceFiles = new HashSet();

		try {
			// The key holds the current version as text, so fromInternalToFile writes the current
			// version when the store has no version field. A failure is only logged.
			this.addField(this.m_sVersionFieldName, DataType.DT_INT,
					String.valueOf(this.m_nVersionCurrent));
		} catch (PreferenceException e) {
			logger.logError(
					"Internal Error: Cannot create version info field '%s'.", e,
					this.m_sVersionFieldName);
		}
	}

	/**
	 * Adds a new field
	 * 
	 * @param fieldName
	 *            : Name of the field
	 * @param dataType
	 *            : Data type of the field
	 * @throws PreferenceException
	 *             if the field already exists
	 */
	public final void addField(String fieldName, DataType dataType)
			throws PreferenceException {
		// Field names are unique; a second registration throws instead of replacing the entry.
		if (this.m_mapFields.containsKey(fieldName)) {
			throw new PreferenceException(
					"Internal Exception: Preference filter '" + this.m_sName
							+ "' already contains field '" + fieldName + "'.");
		} else {
			// With no key, fromInternalToFile writes nothing for this field when the store lacks
			// it.
			this.m_mapFields.put(fieldName, new PreferenceEntry(this, fieldName, // name
					dataType, // type
					null // key
					));
		}
	}

	public final void addField(String fieldName, DataType dataType,
			String key) throws PreferenceException {
		if (this.m_mapFields.containsKey(fieldName)) {
			throw new PreferenceException(
					"Internal Exception: Preference filter '" + this.m_sName
							+ "' already contains field '" + fieldName + "'.");
		} else {
			// The key is written to the file as the default when the store lacks the field.
			this.m_mapFields.put(fieldName, new PreferenceEntry(this, fieldName, dataType, key));
		}
	}

	/**
	 * Checks and migrates all legacy preferences of the given preferences.
	 * 
	 * @param pref
	 *            The preferences instance.
	 */
	@Override
	public void checkAndMigrateLegacyFields(ResourcePreferences pref) {
		// is any migration necessary?
		boolean bMigrateFields = isToBeMigrated(pref);
		// Both flags are taken before migrateLegacyFields runs, so a hook that writes the version
		// field does not change them.
		boolean bMigrateVersion = this.readPreferenceVersion(pref) != this
				.getVersionCurrent();

		// do the migration
		if (bMigrateFields) {
			migrateLegacyFields(pref);
		}
		if (bMigrateVersion) {
			// Runs even when isToBeMigrated said no because the store was empty, so an empty store
			// gets the version without migrating.
			writePreferenceVersion(pref);
		}
	}

	/**
	 * Hook for copying custom properties to the file. Does nothing by default.
	 * 
	 * @param pPrefs
	 * @param pPropertyGroup
	 */
	public void copyCustomPropertiesToFile(ResourcePreferences pPrefs,
			PropertyGroup pPropertyGroup) {
	}

	/**
	 * Hook for copying custom properties to the internal preferences. Does
	 * nothing by default.
	 * 
	 * @param pPropertyGroup
	 * @param pPrefs
	 */
	public void copyCustomPropertiesToInternal(PropertyGroup pPropertyGroup,
			ResourcePreferences pPrefs) throws PreferenceException {
	}

	/**
	 * Copies the known fields from the properties into the internal
	 * preferences.
	 * 
	 * @param propertyGroup
	 *            : Source properties
	 * @param internalPrefs
	 *            : Target preferences
	 * @throws PreferenceException
	 */
	@Override
	public void fromFileToInternal(PropertyGroup propertyGroup,
			ResourcePreferences internalPrefs) throws PreferenceException {
		// --- Prepare variables

		final Properties properties = propertyGroup.properties;
		// internalPrefs must not be null. If anything in the loop or in the custom copy throws,
		// the commit and onFinished_fromFileToInternal are skipped.
		final BasePreferences prefs = new BasePreferences(
				internalPrefs.preferences);

		final Set fieldNames = this.getFieldNames();

		// --- Get version info

		boolean bMigrateFields = isToBeMigrated(properties);
		// Flags are read before the file is migrated. Migration then rewrites the in-memory
		// properties before the copy, so renamed legacy keys are copied under their new names and
		// the version property equals getVersionCurrent().
		boolean bMigrateVersion = this.readPreferenceVersion(properties) != this
				.getVersionCurrent();

		// --- Migrate legacy properties

		if (bMigrateFields)
			migrateLegacyFields(properties);
		if (bMigrateVersion)
			writePreferenceVersion(properties);

		// --- For each known preferences entry...

		for (Iterator iter = fieldNames.iterator(); iter.hasNext();) {
			// Keys absent from the file leave the stored value untouched.
			final String sField = (String) iter.next();

			// Preferences entry exists?
			if (properties.containsKey(sField)) {
				// YES: get preferences entry using the field name (key)
				final PreferenceEntry pe = (PreferenceEntry) m_mapFields
						.get(sField);
				// more or less redundant check
				if (pe != null) {
					// by ordinal: 1 boolean, 3 int, 6 serialized set,
					// 7 string set, others stored as plain strings
					switch (pe.type.ordinal()) {
					// Cases match on ordinal, so adding or reordering DataType constants moves
					// types into other branches. Keep this switch in step with fromInternalToFile
					// and replaceLegacyField. Ordinal 0 and anything above 8 are skipped.
					case 1: {
						boolean value = prefs.parseBoolean(sField,
								properties.getProperty(sField));
						prefs.getEditor().putBoolean(sField, value);
						break;
					}
					case 2: {
						prefs.getEditor().putString(sField, properties.getProperty(sField));
						break;
					}
					case 3: {
						prefs.putString2(sField, properties.getProperty(sField));
						break;
					}
					case 4: {
						prefs.getEditor().putString(sField, properties.getProperty(sField));
						break;
					}
					case 5: {
						prefs.getEditor().putString(sField, properties.getProperty(sField));
						break;
					}
					case 6: {
						prefs.putSerializedSet(sField,
								properties.getProperty(sField));
						break;
					}
					case 7: {
						prefs.putStringSet2(sField,
								properties.getProperty(sField));
						break;
					}
					case 8: {
						prefs.getEditor().putString(sField, properties.getProperty(sField));
						break;
					}
					default: {
						break;
					}
					}
				}
			}
		}
		// --- merge custom properties
		copyCustomPropertiesToInternal(propertyGroup, internalPrefs);

		// --- Commit changes

		prefs.commit();

		// --- Additional tasks

		onFinished_fromFileToInternal();
	}

	/**
	 * Stores the internal preferences into the properties.
	 * 
	 * @param intPrefs
	 *            Internal preferences.
	 * @param outputGroup
	 *            All preferences are stored in the PropertyGroup
	 *            key-value pairs
	 * 
	 * @globals m_setFieldNames
	 * @globals m_mapFields
	 */
	@Override
	public void fromInternalToFile(ResourcePreferences intPrefs, PropertyGroup outputGroup) {

		// --- Prepare variables

		Set fieldNames = this.getFieldNames();
		Properties properties = outputGroup.properties;
		SharedPreferences internalPrefs = intPrefs.preferences;

		// --- For each known preferences entry...

		for (Iterator iter = fieldNames.iterator(); iter.hasNext();) {
			String sField = (String) iter.next();

			// Preferences entry exists?
			if (intPrefs.contains(sField)) {
				// YES: get preferences entry using the field name (key)
				PreferenceEntry pe = (PreferenceEntry) m_mapFields.get(sField);
				// more or less redundant check
				if (pe != null) {
					switch (pe.type.ordinal()) {
					case 1: {
						String s = null;
						if (internalPrefs.contains(sField)) {
							s = String.valueOf(internalPrefs.getBoolean(sField,
									false));
						}
						if (s == null) {
							s = "";
						}
						properties.setProperty(sField, s);
						break;
					}
					case 2:
					case 3:
					case 4:
					case 5:
					case 8: {
						// getString throws ClassCastException if the stored value has another
						// type. A null becomes "".
						String value = internalPrefs.getString(sField, null);
						if (value == null) {
							value = "";
						}
						properties.setProperty(sField, value);
						break;
					}
					case 6: {
						Set values = null;
						// This set is kept in the store as one serialized string. It is parsed and
						// rejoined with ";", so {"a","b"} becomes "a;b" or "b;a", depending on set
						// iteration.
						String serialized = internalPrefs.getString(sField, null);
						if (serialized != null) {
							values = MultiSelectListPreference.parseValues(serialized);
						}
						String s = null;
						if (values == null) {
							s = "";
						} else {
							s = AppUtils.joinSet(values, ";");
						}
						if (s == null) {
							s = "";
						}
						properties.setProperty(sField, s);
						break;
					}

					// A native string set, joined with ";" like case 6, so both set kinds share
					// one file format.
					case 7: {
						Set<String> values = internalPrefs.getStringSet(sField,
								new HashSet<String>());
						String s = AppUtils.joinSet(values, ";");
						if (s == null) {
							s = "";
						}
						properties.setProperty(sField, s);
						break;
					}

					default: {
						break;
					}
					}
				}
			} else {
				// field does not exist in the internal preferences: write its default
				if (m_mapFields.containsKey(sField)) {
					// When the store lacks the field, its registered key is written as the
					// default, and entries without a key are left out. The version field gets the
					// current version this way.
					PreferenceEntry pe = (PreferenceEntry) m_mapFields.get(sField);
					if (pe != null) {
						String key = pe.key;
						if (key != null) {
							properties.setProperty(sField, key);
						}
					}
				}
			}
		}
		// --- merge custom properties
		copyCustomPropertiesToFile(intPrefs, outputGroup);

		// --- additional tasks

		onFinished_fromInternalToFile();
	}

	/**
	 * Returns all field names this preference filter handles.
	 * 
	 * ALWAYS CALL THIS METHOD FIRST if you want to access the internal pool of
	 * field names, e.g., if you write a method which iterates over all field
	 * names! Initially, this set is empty.
	 * 
	 * @return the field names
	 */
	@Override
	public Set getFieldNames() {
		// Filled from the map the first time the map is non-empty, then reused. Fields added or
		// removed later are not reflected, and the internal set itself is returned.
		if (this.m_setFieldNames.isEmpty()) {
			this.m_setFieldNames.addAll(this.m_mapFields.keySet());
		}
		return this.m_setFieldNames;
	}

	/**
	 * Returns the name of this preference filter.
	 * 
	 * @return returns the name.
	 */
	@Override
	public String getName() {
		return this.m_sName;
	}

	/**
	 * Returns all resource preference files (XML) this preference filter
	 * inflates.
	 * 
	 * @return the resource files
	 */
	public Set getResourceFiles() {
		return this.m_setResourceFiles;
	}

	/**
	 * Returns the version of the preference filter itself.
	 * 
	 * @return the version
	 */
	public final int getVersionCurrent() {
		return this.m_nVersionCurrent;
	}

	/**
	 * Returns the name of the internal version field.
	 * 
	 * @return the version info field name
	 */
	public final String getVersionFieldName() {
		return this.m_sVersionFieldName;
	}

	/**
	 * Sets the default values of all registered preference resource files.
	 * 
	 * @param pContext
	 */
	@Override
	public void inflatePreferences(Context pContext) {
		for (final Iterator iter = getResourceFiles().iterator(); iter
				.hasNext();) {
			final Integer nResID = (Integer) iter.next();
			// readAgain is true, so each XML is read on every call, but values already set are not
			// overwritten. Order follows HashSet iteration.
			PreferenceManager.setDefaultValues(pContext, nResID.intValue(),
					true);
		}
	}

	/**
	 * Returns <code>true</code> if the stored preference version differs from
	 * the preference implementation version and the preferences are not empty.
	 * 
	 * @param pInternalPrefs
	 *            The preferences instance.
	 * @return Returns <code>true</code> if an upgrade shall be done.
	 */
	public boolean isToBeMigrated(ResourcePreferences pInternalPrefs) {
		final int nVersionPref = this.readPreferenceVersion(pInternalPrefs);
		final int nVersionPrefApp = this.getVersionCurrent();
		// An empty store has nothing to migrate, whatever its version reads.
		return nVersionPref != nVersionPrefApp
				&& pInternalPrefs.preferences.getAll().size() > 0;
	}

	/**
	 * Returns <code>true</code> if the version in the properties differs from
	 * the preference implementation version and the properties are not empty.
	 * 
	 * @param properties
	 *            Loaded property group
	 * @return Returns <code>true</code> if an upgrade shall be done.
	 */
	public boolean isToBeMigrated(Properties properties) {
		int nVersionPropertyFile = this.readPreferenceVersion(properties);
		int nVersionPrefApp = this.getVersionCurrent();
		// An empty properties set is never migrated.
		return nVersionPropertyFile != nVersionPrefApp && !properties.isEmpty();
	}

	/**
	 * Migrates legacy preferences of the given preferences. Does nothing by
	 * default.
	 * 
	 * @param pPrefs
	 *            The preferences instance.
	 */
	public void migrateLegacyFields(ResourcePreferences pPrefs) {
		// no general implementation -> do nothing
	}

	/**
	 * Migrates legacy preferences of the given properties. Does nothing by
	 * default.
	 * 
	 * @param properties
	 *            The properties.
	 */
	public void migrateLegacyFields(Properties properties) {
		// no general implementation -> do nothing
	}

	/**
	 * This method is always called at the end of the fromFileToInternal
	 * preferences copy process. Implement this method if you have additional
	 * tasks to do after all "normal" fields are copied, like special case
	 * handling or migration of legacy field values.
	 */
	public void onFinished_fromFileToInternal() {
		// do nothing
	}

	/**
	 * This method is always called at the end of the fromInternalToFile
	 * preferences copy process. Implement this method if you have additional
	 * tasks to do after all "normal" fields are copied, like special case
	 * handling or migration of legacy field values.
	 */
	public void onFinished_fromInternalToFile() {
		// do nothing
	}

	public boolean parsePreferenceBoolean(String fieldName, String value) throws PreferenceException {
		try {
			// Only "true", ignoring case, gives true. Null and any other text give false.
			return Boolean.parseBoolean(value);
		} catch (NumberFormatException e) {
			throw new PreferenceException(fieldName, value, e);
		}
	}
	public int parsePreferenceInt(String fieldName, String value) throws PreferenceException {
		try {
			// Null, non-numeric or out-of-range text, such as "2147483648", is rethrown as
			// PreferenceException with the field name and value.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new PreferenceException(fieldName, value, e);
		}		
	}
		
	public long parsePreferenceLong(String fieldName, String value) throws PreferenceException {
		try {
			// Same rule for long, whose range is about ±9.2e18.
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new PreferenceException(fieldName, value, e);
		}		
	}
	
	/**
	 * Reads the preference implementation version from the given preferences
	 * instance.
	 * 
	 * @param pPrefs
	 *            The preferences instance read from.
	 * @return the version ID or <code>-1</code> if it is not set.
	 */
	public int readPreferenceVersion(ResourcePreferences pPrefs) {
		return pPrefs.getIntegerOrDefault(this.getVersionFieldName(), -1);
	}

	/**
	 * Tries to read the preference implementation version from the given
	 * properties.
	 * 
	 * @param properties
	 *            The properties read from.
	 * @return the version ID or <code>-1</code> if an error occurred.
	 */
	public int readPreferenceVersion(Properties properties) {
		// Both a missing key (default "-1") and unparseable text give -1.
		int nVersion = -1;
		try {
			nVersion = Integer.parseInt(properties.getProperty(
					this.getVersionFieldName(), "-1"));
		} catch (NumberFormatException _e) {
			// conversion error -> return default
		}
		return nVersion;
	}

	/**
	 * Registers a new inflatable preference resource file (XML) for this filter
	 * class.
	 * 
	 * @param nResourceId
	 *            The resource id.
	 */
	public final void registerResourceFile(int nResourceId) {
		// Duplicate ids are ignored because this is a set.
		this.m_setResourceFiles.add(nResourceId);
	}

	/**
	 * Removes the field with the given name from the field map.
	 * 
	 * @return false if the field name is unknown.
	 */
	public boolean removeField(String sFieldName) {
		boolean bSuccess = false;
		if (m_mapFields.containsKey(sFieldName)) {
			// Does not touch the cached getFieldNames set, so a removed name is still iterated,
			// but the copy loops find no entry for it and skip it.
			m_mapFields.remove(sFieldName);
			bSuccess = true;
		}
		return bSuccess;
	}

	/**
	 * Replaces a single legacy field value (in the internal preferences) with a new
	 * field value using the same data type.
	 * 
	 * @param pPrefs
	 *            The preferences to operate with.
	 * @param sField
	 *            The new field name. Data type is determined this way.
	 * @param sFieldLegacy
	 *            The legacy field name which shall be replaced. If the field
	 *            does not exist, the method will terminate doing nothing.
	 * @throws IllegalArgumentException
	 *             If both names are equal or sField does not exist in field map.
	 * @globals m_mapFields.
	 */
	public void replaceLegacyField(ResourcePreferences pPrefs,
			final String sField, final String sFieldLegacy) {
		// --- Check preferences data

		// equal field names?
		if (sField.equals(sFieldLegacy))
			throw new IllegalArgumentException(
					"Parameters sField and sFieldLegacy must not be equal: '"
							+ sField + "'.");

		// old field does not exist? -> do nothing
		if (!pPrefs.preferences.contains(sFieldLegacy))
			return;

		// --- Get prefs and field

		BasePreferences prefs = new BasePreferences(pPrefs.preferences);

		// check requirement: field name must exist
		PreferenceEntry pe = (PreferenceEntry) m_mapFields.get(sField);
		// Checked only after the legacy test, so an unknown sField goes unnoticed while the legacy
		// key is absent.
		if (pe == null)
			throw new IllegalArgumentException(
					"Invalid or unknown field name: '" + sField + "'.");

		// --- Copy user's value to new field, depending on its data type

		try {
			// A PreferenceException from the conversion skips the removal and both commits, so the
			// legacy value survives a failed conversion.
			switch (pe.type.ordinal()) {
			case 1: {
				boolean valueBoolean = prefs.parseBoolean(sField,
						prefs.getBooleanAsString(sFieldLegacy));
				prefs.getEditor().putBoolean(sField, valueBoolean);
				break;
			}
			case 2:
			case 3:
			case 4:
			case 5:
			case 8: {
				String valueLegacyString = prefs.preferences.getString(
						sFieldLegacy, null);
				prefs.getEditor().putString(sField, valueLegacyString);
				break;
			}
			case 6: {
				prefs.putSerializedSet(sField, prefs.getStringSet(sFieldLegacy));
				break;
			}
			// Joins the native set with ";" and stores it through putStringSet2, the same path the
			// file import uses.
			case 7: {
				Set<String> value = prefs.preferences.getStringSet(
						sFieldLegacy, new HashSet<String>());
				String sValue = AppUtils.joinSet(value, ";");
				prefs.putStringSet2(sField, sValue);
				break;
			}
			default: {
				break;
			}
			}
			// delete old field
			pPrefs.getEditor().remove(sFieldLegacy);
			// Two wrappers over one store each commit their own edits: pPrefs the removal and
			// prefs the new value.
			pPrefs.commit();
			prefs.commit();
		} catch (PreferenceException e) {
			logger.logWarning(
					"Cannot convert the legacy field '%1$s' to field: '%2$s.",
					e, sFieldLegacy, sField);
		}

	}

	/**
	 * Replaces a legacy field with a new field. <b>Overrides existing field
	 * value!</b> To migrate string set fields, use
	 * {@link #replaceLegacyField(ResourcePreferences, String, String)} instead!
	 * 
	 * @param properties
	 *            properties The properties loaded.
	 * @param sField
	 *            The new field name.
	 * @param sFieldLegacy
	 *            The legacy field name which shall be replaced. If the field
	 *            does not exist, the method will terminate doing nothing.
	 */
	public void replaceLegacyField(Properties properties, // pProperties
			final String sField, final String sFieldLegacy) {
		// Names must differ. With equal names, the set is followed by remove and the entry is
		// lost, unlike the preferences overload, which throws.
		String s = properties.getProperty(sFieldLegacy);
		if (s != null) {
			// Overwrites any value already under sField.
			properties.setProperty(sField, s);
			properties.remove(sFieldLegacy);
		}
	}

	/**
	 * Updates the version field in the given preferences.
	 * 
	 * @param pPrefs
	 *            The preferences instance.
	 */
	public void writePreferenceVersion(ResourcePreferences pPrefs) {
		// Uses its own editor and commits synchronously, separately from any editor held by
		// pPrefs.
		SharedPreferences.Editor editor = pPrefs.preferences.edit();
		// Stored as a string, so version 3 is stored as "3".
		editor.putString(this.getVersionFieldName(),
				String.valueOf(this.getVersionCurrent()));
		if (editor != null) {
			editor.commit();
		}
	}

	/**
	 * Writes the version field in the given properties.
	 * 
	 * @param properties
	 *            The properties.
	 */
	public void writePreferenceVersion(Properties properties) {
		// Only the in-memory properties change; nothing is saved here.
		properties.setProperty(this.getVersionFieldName(),
				String.valueOf(this.getVersionCurrent()));
	}
}
