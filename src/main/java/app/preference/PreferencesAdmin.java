package app.preference;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.preference.PreferenceException;
import com.milerio.commons.xml.XMLFileException;

import app.cache.state.SyncState;
import app.license.AppUtils;
import app.logging.LogManager;
import app.logging.Logger;
import app.support.PropertyGroup;
import app.support.StringUtils;
import app.util.dates.DateFormats;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps two files: preferenceStore in external storage and cacheStore in the cache dir. Filters
 * registered by name convert between the file's PropertyGroup and ResourcePreferences.
 */
public class PreferencesAdmin {

	// The logger
	public static Logger log = LogManager.getLogger("TEC-IT Preferences");

	public static PreferencesAdmin instance;

	public Context context;

	public PreferenceFile preferenceStore;

	public PreferenceFile cacheStore;

	// A set of all currently registered field names for checking for double
	// appearances
	public Set fieldNames;

	// A map of all currently registered preference filters.
	public Map filters;

	// The preference cache
	public ResourcePreferences settings;

	public PreferencesAdmin(final TApplication app, final ResourcePreferences resPrefs) {

		// store context for later use
		context = app;

		// init file stores
		String fileName = app.getString(R.string.commons_preference_file_name);
		preferenceStore = new PreferenceFile(app, app);
		preferenceStore.reset();
		preferenceStore.fileNamePattern = fileName;
		// The pattern must be set before resolveFile; with a null pattern the store gets no file.
		preferenceStore.resolveFile();
		cacheStore = new PreferenceFile(app, app);
		cacheStore.reset();
		cacheStore.fileNamePattern = fileName;

		File cacheFile = null;
		if (fileName != null) {
			// The cache file gets an empty suffix from the pattern's placeholder, while
			// buildBackupName inserts an underscore and the date there.
			String filename = String.format(fileName, "");
			cacheFile = new File(cacheStore.context.getApplicationContext().getCacheDir(), filename);
		}

		// set the cache file
		cacheStore.setFile(cacheFile);

		// init internal state
		settings = resPrefs;
		filters = new HashMap();
		fieldNames = new HashSet();
	}

	public boolean loadPreferences(final boolean deleteAfterLoading, final boolean showMessages) {

		// Resolved again on each load, because which location holds an existing file can change
		// after construction.
		preferenceStore.resolveFile();

		String filePath = preferenceStore.getFilePath();
		String renamedFilePath = StringUtils.concat(filePath, ".imported");
		String message = "";

		boolean successfullyLoaded = false;
		// Checked before loading so that an error toast appears only for a file that was actually
		// present.
		boolean fileExists = preferenceStore.file != null && preferenceStore.file.exists();

		try {
			loadFile(preferenceStore);
			successfullyLoaded = true;

			// Renaming only follows a successful load; if it fails, the IOException is logged and
			// the load still counts as successful.
			if (deleteAfterLoading) {

				// Rename file after import
				AppUtils.renameFile(filePath, renamedFilePath);

				// make sure users see the file has been renamed
				final String[] paths = new String[] { filePath, renamedFilePath };
				// Both paths are scanned so file listings show the old name gone and the new one
				// present.
				MediaScannerConnection.scanFile(context, paths, null, null);
			}

		} catch (PreferenceException e) {
			message = e.getLocalizedMessage();
			log.logDebug("PreferencesAdmin.loadPreferences: NO Properties loaded:\n%s", message);
		} catch (IOException e) {
			log.logDebug("PreferencesAdmin.loadPreferences: Could not rename preference file '%1$s' to '%2$s':\n%3$s", filePath, renamedFilePath, e.getLocalizedMessage());
		}

		// Show message to the user that we loaded the file or show an error
		// message if there was a problem
		if (showMessages) {
			if (successfullyLoaded) {
				message = context.getString(R.string.commons_preferences_import_preferences_message, filePath);

				// Notify user that preferences have been loaded from the given
				// filename
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			} else if (fileExists && message.length() > 0) {

				// message is non-empty only after a PreferenceException was caught.
				message = context.getString(R.string.commons_preferences_import_preferences_error, filePath, message);

				// Notify user that there was an error while importing
				// Properties from a file
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}

		return successfullyLoaded;
	}

	public String buildBackupName() {
		String date = String.format("_%s", DateFormats.DATE_FORMAT.format(new Date()));
		return context.getString(R.string.commons_preference_file_name, date);
	}

	public void importPreferences(final Uri uri) throws PreferenceException {
		try {
			// Overwrites the cache file with the URI's content and loads it from there; a copy
			// failure is reported with the URI's display name.
			AppUtils.copyUriToFile(context, uri, cacheStore.file);
			loadFile(cacheStore);
		} catch (IOException e) {
			final String displayName = AppUtils.getDisplayName(context, uri);
			throw new PreferenceException(StringUtils.enclose("Cannot load the preference file '", displayName, "'"));
		}
	}

	public final void loadFile(final PreferenceFile pf) throws PreferenceException {

		// Read in a file store
		String filename = pf.file.getAbsolutePath();
		PropertyGroup file = null;

		try {

			// clear settings and read values from file
			pf.settings.clear();
			// This mode makes readContent read the first product section whose product id matches
			// this app.
			pf.mode = PreferenceMode.MODE_LOADPREFERENCES;
			pf.read(filename);

			file = pf.settings;

			// mark the file state as not synchronized
			pf.fileStore.save(SyncState.NotSynchronized);
		} catch (XMLFileException e) {
			// A parse error leaves an empty group, so the check below throws with the stored error
			// message.
			file = new PropertyGroup();
			pf.errorMessage = StringUtils.builder("Error occurred: ").append(e.getMessage()).append("\n").toString();
		}

		// anything in the file?
		if (file.isEmpty()) {
			throw new PreferenceException(pf.errorMessage);
		}

		// Load group and map it
		if (!file.isEmpty()) {

			// run all filter
			for (String key : (Set<String>) filters.keySet()) {
				// Filters run in HashMap order, so no filter may rely on another having run first.
				PreferenceFilter preferenceFilter = (PreferenceFilter) filters.get(key);
				if (preferenceFilter != null) {
					preferenceFilter.fromFileToInternal(file, settings);
				}
			}
		}

		// DEBUG output
		for (String key : settings.preferences.getAll().keySet()) {
			if (!fieldNames.contains(key)) {
				log.logNotice("+++ MISSING +++ '%s'", key);
			} else {
				log.logVerbose("+++ FOUND   +++ '%s'", key);
			}
		}
	}

	/**
	 * Registers a new preference filter.
	 * 
	 * @param filter
	 *            as the filter
	 * 
	 * @throws PreferenceException
	 *             if the filter name or one of its field names is already registered
	 */
	public void registerFilter(final PreferenceFilter filter) throws PreferenceException {
		String filterName = filter.getName();

		// All duplicate checks run before anything is added, so a rejected filter leaves
		// fieldNames and filters unchanged.
		if (filters.containsKey(filterName)) {
			throw new PreferenceException(StringUtils.enclose("Internal Exception: Preference filter with name '", filterName, "' already exists."));
		}

		Set filterFieldNames = filter.getFieldNames();
		Iterator iter = filterFieldNames.iterator();
		while (iter.hasNext()) {
			String fieldName = ((String) iter.next());

			if (fieldNames.contains(fieldName)) {
				throw new PreferenceException("Internal Exception: Field name already exists: Filter: '" + filterName + "' Field Name:'" + fieldName + "'");
			}
		}

		fieldNames.addAll(filterFieldNames);
		filters.put(filterName, filter);

		// Perform migration on the preferences for this Field
		// Migration and inflation run after the filter is stored, so an exception here leaves it
		// registered.
		filter.checkAndMigrateLegacyFields(settings);

		// Let the filter inflate its preferences
		filter.inflatePreferences(context);
	}

	/**
	 * Creates the preference file in the cache and saves the preferences into it.
	 * 
	 * @throws PreferenceException
	 *             if the file cannot be created or saved
	 */
	public void createPreferenceFile() throws PreferenceException {
		try {
			String path = cacheStore.getFilePath();
			AppUtils.createFile(path, false);
			savePreferences(cacheStore);
		} catch (IOException e) {
			throw new PreferenceException(StringUtils.builder("Cannot create the preference file '").append(cacheStore.getFilePath()).append("'").toString());
		}
	}

	public void savePreferences(final PreferenceFile pf) throws PreferenceException {
		PropertyGroup root = new PropertyGroup();
		pf.errorMessage = null;

		// run all filter
		for (String key : (Set<String>) filters.keySet()) {
			PreferenceFilter preferenceFilter = (PreferenceFilter) filters.get(key);
			if (preferenceFilter != null) {
				preferenceFilter.fromInternalToFile(settings, root);
			}
		}

		// If no filter exported anything, nothing is written.
		if (!root.isEmpty()) {
			String filename = pf.file.getAbsolutePath();

			try {
				pf.settings = root;

				try {
					pf.openWriter(filename);
					pf.write();
				} finally {
					// Closing in finally releases the writer even when write throws.
					pf.close();
				}

			} catch (XMLFileException e) {
				pf.errorMessage = StringUtils.builder("Error occurred: ").append(e.getMessage()).append("\n").toString();
			}
		}

		// errorMessage is cleared at the start of this method, so only an error from this save
		// makes it throw.
		if (pf.errorMessage != null && pf.errorMessage.length() != 0) {
			String message = String.format("PreferencesAdmin.savePreferences: Properties could not be saved:\n%s", pf.errorMessage);
			log.logDebug(message);
			throw new PreferenceException(message);
		}
	}
}
