/*
 * Reads and writes the preference XML file and tracks which file it uses. Reading works in the
 * mode held in the mode field: load mode fills settings from the section whose product attribute
 * equals the app's product id, and find mode only records in findMatched whether such a section
 * exists. The loadMatched and findMatched flags make only the first matching section count, and
 * reset clears them. Writing emits one product section that holds settings, with entries sorted by
 * name and child groups nested under a one-based index.
 */
package app.preference;

import android.content.Context;

import com.milerio.android.TApplication;
import com.milerio.commons.xml.XMLFileException;

import app.cache.state.CacheState;
import app.cache.state.XmlStore;
import app.info.AppInfo;
import app.license.AppUtils;
import app.logging.Logger;
import app.support.PropertyGroup;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * XML store: a preference_file root holding milerio_preferences sections, each with a product
 * attribute, setting entries and named nested groups. Only a section matching this app's product
 * id is loaded.
 */
public class PreferenceFile extends XmlStore {

	/**
	 * Uses the same logger as the admin class, so messages from parsing and writing this file go
	 * to the same log.
	 */
	public static Logger log = PreferencesAdmin.log;

	public Context context;

	/**
	 * Defines the version of {@link PreferenceFile}'s structure.
	 */
	private static final double VERSION_PREFERENCE_FILE = 1.0;

	/**
	 * Element names in the file: the root, one product section per app, nested groups, and single
	 * setting entries.
	 */
	private static final String TAG_PREFERENCES = "preference_file";
	private static final String TAG_PRODUCT = "milerio_preferences";

	private static final String TAG_GROUP = "group";

	private static final String TAG_ENTRY = "setting";

	/**
	 * Always returns 0; the structure version comes from currentVersion instead.
	 */
	public int currentRevision() {
		return 0;
	}

	@Override
	public double currentVersion() {
		return PreferenceFile.VERSION_PREFERENCE_FILE;
	}

	/**
	 * IDs mapped to the tag names in registerTags; parseElement and readGroup dispatch on these
	 * IDs, and the writers look the names back up with tagName.
	 */
	private static final int TAG_ID_PREFERENCES = 0;
	private static final int TAG_ID_PRODUCT = 1;
	private static final int TAG_ID_GROUP = 2;
	private static final int TAG_ID_ENTRY = 3;

	/**
	 * This object is cast to the application type to read its product id, so it must be that class
	 * or reading and writing throw ClassCastException.
	 */
	public AppInfo settingsOwner;

	/**
	 * setFile creates this for the current file and sets it to null when there is no file; the
	 * admin records the file's sync state in it after loading.
	 */
	public CacheState fileStore;

	/**
	 * resolveFile and the cache setup format this with an empty argument to get the plain file
	 * name, and the backup name formats it with a date suffix.
	 */
	public String fileNamePattern;

	public File file;

	/**
	 * The root group that loading fills and writeContent writes; the group's own name is never
	 * written, only its entries and children.
	 */
	public PropertyGroup settings;

	/**
	 * Must be set before reading; the constructor starts it at MODE_INVALID, which parseElement
	 * handles the same way as loading.
	 */
	public PreferenceMode mode;
	public boolean loadMatched;
	public boolean findMatched;

	public PreferenceFile(final Context context, final AppInfo settingsOwner) {
		super(PreferenceFile.log);

		this.context = context;
		this.settingsOwner = settingsOwner;

		fileStore = null;
		settings = new PropertyGroup();
		mode = PreferenceMode.MODE_INVALID;
	}

	@Override
	public void reset() {
		loadMatched = false;
		findMatched = false;
		super.reset();
	}

	@Override
	public void registerTags() {
		register(TAG_PREFERENCES, TAG_ID_PREFERENCES);
		register(TAG_PRODUCT, TAG_ID_PRODUCT);
		register(TAG_GROUP, TAG_ID_GROUP);
		register(TAG_ENTRY, TAG_ID_ENTRY);
	}

	@Override
	public int rootId() {
		return TAG_ID_PREFERENCES;
	}

	@Override
	public void parseElement(final XmlPullParser parser) throws XMLFileException {
		try {
			int eventType = parser.getEventType();
			boolean done = false;
			// Stops at the first END_TAG at this level, the root's close, because nested elements
			// are consumed by readProduct, findProduct or skipElement.
			while (!done && eventType != XmlPullParser.END_DOCUMENT) {
				eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					int tagId = tagId(parser);
					PreferenceMode currentMode = mode;
					if (tagId == TAG_ID_PRODUCT) {
						// only the first matching product section is handled per mode
						boolean pending;
						// Example: in load mode with two sections for this product, the first one
						// is read and sets loadMatched, so the second falls through to
						// skipElement.
						switch (currentMode) {
						case MODE_LOADPREFERENCES:
							pending = !loadMatched;
							break;
						case MODE_FINDPRODUCT:
							pending = !findMatched;
							break;
						default:
							// In MODE_INVALID every section counts as pending and goes to
							// readProduct below.
							pending = true;
							break;
						}

						if (pending) {
							if (currentMode != PreferenceMode.MODE_FINDPRODUCT) {
								readProduct(parser);
							} else {
								findProduct(parser);
							}
							// The section has already been consumed, so skipElement must not run for
							// it.
							continue;
						}
					}
					skipElement(parser);
				} else if (eventType == XmlPullParser.END_TAG) {
					done = true;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			// Parser and I/O errors are wrapped so that callers handle a single exception type.
			throw new XMLFileException(e.getMessage(), e);
		}
	}

	@Override
	public void writeContent(final XmlSerializer serializer) throws XMLFileException {
		try {
			// The product attribute carries the app's product id, so readProduct and findProduct
			// match this section on a later read.
			String tagName = tagName(TAG_ID_PRODUCT);
			serializer.startTag(null, tagName);
			TApplication application = (TApplication) settingsOwner;
			serializer.attribute(null, "product", String.valueOf(application.getProductId()));
			// The root group is written unnamed, so its entries and children sit directly inside
			// the product section with no group element.
			writeGroup(serializer, settings, 0, false);
			serializer.endTag(null, tagName);
		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			throw new XMLFileException(e.getMessage(), e);
		}
	}

	public String getFilePath() {
		// Throws NullPointerException when no file has been set, for example after resolveFile ran
		// with a null pattern.
		return file.getAbsolutePath();
	}

	/**
	 * Resolves the preference file: the app's external files directory is
	 * preferred, an existing file in external storage is used otherwise.
	 */
	public void resolveFile() {
		File resolved = null;
		// With no pattern, resolved stays null, and setFile then clears fileStore as well.
		if (fileNamePattern != null) {
			String name = String.format(fileNamePattern, "");
			File externalFilesDir = context.getApplicationContext().getExternalFilesDir(null);
			File appFile = new File(externalFilesDir, name);
			// External storage is checked only when the app-specific file is missing and legacy
			// storage applies. Example: if the app file is absent and the legacy file exists, the
			// legacy file is used; if both are missing, the app-specific path is kept.
			if (!appFile.exists() && AppUtils.isLegacyStorage()) {
				resolved = AppUtils.getDataFile(name);
				if (!resolved.exists()) {
					resolved = appFile;
				}
			} else {
				resolved = appFile;
			}
		}
		setFile(resolved);
	}

	/**
	 * The parser must be positioned on the group's start tag. An unnamed group, such as the
	 * product section, leaves group.name unchanged.
	 */
	public void readGroup(final XmlPullParser parser, final PropertyGroup group, final boolean named) throws XMLFileException {
		try {
			if (named) {
				String name = "";
				String attributeValue = parser.getAttributeValue(null, "name");
				if (attributeValue != null) {
					name = attributeValue;
				}
				group.name = name;
				// A missing name attribute becomes the empty string and is rejected, but only
				// after group.name has already been set to it.
				if (name.length() == 0) {
					throw new XMLFileException("Empty group name not allowed!");
				}
			}

			boolean done = false;
			int eventType = parser.getEventType();
			while (!done && eventType != XmlPullParser.END_DOCUMENT) {
				eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					int tagId = tagId(parser);
					if (tagId == TAG_ID_ENTRY) {
						// Entries are stored in the group's Properties, so a repeated entry name
						// keeps the last value read.
						readEntry(parser, group.properties);
					} else if (tagId == TAG_ID_GROUP) {
						PropertyGroup subGroup = new PropertyGroup();
						readGroup(parser, subGroup, true);
						// Children are appended in file order; the index attribute that writeGroup
						// writes is not read back.
						group.children.add(subGroup);
					} else {
						skipElement(parser);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Every nested start tag is consumed by its own reader, so the next END_TAG
					// seen here closes this group.
					done = true;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			throw new XMLFileException(e.getMessage(), e);
		}
	}

	public final void readEntry(final XmlPullParser parser, final Properties properties) throws XMLFileException {
		String name = parser.getAttributeValue(null, "name");
		String value = "";
		if (name == null) {
			name = "";
		}
		boolean done = false;
		try {
			int eventType = parser.getEventType();
			while (!done && eventType != XmlPullParser.END_DOCUMENT) {
				eventType = parser.next();
				if (eventType == XmlPullParser.END_TAG) {
					done = true;
				} else if (eventType == XmlPullParser.TEXT) {
					// An entry with no text keeps the empty string as its value.
					value = parser.getText();
				}
			}
			// Entries without a name attribute are dropped.
			if (name.length() > 0) {
				properties.put(name, value);
			}
		} catch (XmlPullParserException | IOException e) {
			throw new XMLFileException(e.getMessage(), e);
		}
	}

	public final void readProduct(final XmlPullParser parser) throws XMLFileException {
		int product = 0;
		try {
			String attributeValue = parser.getAttributeValue(null, "product");
			// A missing attribute is read as 0, and a non-numeric one also ends up as 0 through
			// the catch below; either way it matches only an app whose product id is 0.
			product = Integer.parseInt(attributeValue != null ? attributeValue : "0");
		} catch (NumberFormatException e) {
			// an invalid product id is treated as 0
		}
		if (product == ((TApplication) settingsOwner).getProductId()) {
			// The admin clears settings before reading, so a match replaces earlier content
			// instead of merging with it.
			readGroup(parser, settings, false);
			loadMatched = true;
		} else {
			skipElement(parser);
		}
	}

	public final void findProduct(final XmlPullParser parser) throws XMLFileException {
		int product = 0;
		try {
			String attributeValue = parser.getAttributeValue(null, "product");
			product = Integer.parseInt(attributeValue != null ? attributeValue : "0");
		} catch (NumberFormatException e) {
			// an invalid product id is treated as 0
		}
		if (product == ((TApplication) settingsOwner).getProductId()) {
			findMatched = true;
		}
		// The section is skipped whether or not it matches; finding only records the match.
		skipElement(parser);
	}

	public void setFile(final File file) {
		this.file = file;
		if (file == null) {
			fileStore = null;
		} else {
			// Every new file gets a fresh store, which is loaded immediately under the fixed name
			// passed here.
			fileStore = new CacheState(context, "state_preferences.pref", file, log);
			fileStore.load();
		}
	}

	public void writeGroup(final XmlSerializer serializer, final PropertyGroup group, final int index, final boolean named) throws XMLFileException {
		try {
			String tagName;
			if (named) {
				tagName = tagName(TAG_ID_GROUP);
				serializer.startTag(null, tagName);
				String name = group.name;
				// An unnamed child group cannot be written; it aborts the whole write, which
				// mirrors the rule readGroup applies when reading.
				if (name == null || name.length() == 0) {
					throw new XMLFileException("A sub group may not have an empty name.");
				}
				serializer.attribute(null, "name", group.name);
				serializer.attribute(null, "index", String.valueOf(index));
			} else {
				tagName = null;
			}

			// write the entries sorted by name
			Properties properties = group.properties;
			Set<Object> keys = properties.keySet();
			String[] names = keys.toArray(new String[0]);
			// Sorting keeps the output order stable across writes, because Properties iteration
			// order is not defined.
			Arrays.sort(names);
			for (String key : names) {
				String value = properties.getProperty(key);
				try {
					String entryTag = tagName(TAG_ID_ENTRY);
					serializer.startTag(null, entryTag);
					serializer.attribute(null, "name", key);
					// Example: key COMMON_ABOUT with value x becomes an entry element whose name
					// attribute is COMMON_ABOUT and whose text is x.
					serializer.text(value);
					serializer.endTag(null, entryTag);
				} catch (IllegalArgumentException | IllegalStateException | IOException e) {
					throw new XMLFileException(e.getMessage(), e);
				}
			}

			// sub groups are written with a 1-based index
			int i = 0;
			while (i < group.getChildCount()) {
				PropertyGroup subGroup = group.getChild(i);
				// Incrementing before the call gives the first child index 1, the second index 2,
				// and so on.
				i++;
				writeGroup(serializer, subGroup, i, true);
			}

			if (named) {
				serializer.endTag(null, tagName);
			}
		} catch (IOException e) {
			throw new XMLFileException(e.getMessage(), e);
		}
	}
}
