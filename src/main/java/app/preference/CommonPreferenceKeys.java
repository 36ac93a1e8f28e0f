/*
 * Holds the string keys of the common preference entries, each built by passing the COMMON_ prefix
 * and a fixed sub-name to buildFieldName.
 */
package app.preference;

import app.support.StringUtils;

public class CommonPreferenceKeys extends BasePreferenceFilter {

	/**
	 * Being protected, the constructor can only be called from this package or a subclass; it
	 * passes null to the base filter.
	 */
	protected CommonPreferenceKeys() {
		super(null);
	}

	/**
	 * Helper function to build the constant field name from an arbitrary
	 * substring.
	 * 
	 * @param fieldName
	 *            the sub-name
	 * @return the result
	 */
	public static String buildFieldName(final String fieldName) {
		// The prefix is passed first and the sub-name second, so changing the prefix here changes
		// every key below at once.
		return StringUtils.concat("COMMON_", fieldName);
	}

	/**
	 * Static initializers run in textual order during class initialization, so every key is
	 * assigned before outside code can read it.
	 */
	public static final String aboutKey = buildFieldName("ABOUT");
	public static final String licenseKey = buildFieldName("LICENSE");
	public static final String manualKey = buildFieldName("MANUAL");
	public static final String welcomeKey = buildFieldName("WELCOME"); 
	public static final String videosKey = buildFieldName("VIDEOS");
	public static final String newsKey = buildFieldName("NEWS");
	public static final String systemIdKey = buildFieldName("SYSTEMID");
	public static final String passwordKey = buildFieldName("PASSWORD");
	public static final String termsKey = buildFieldName("TERMS_AND_CONDITIONS");
	public static final String permissionsKey = buildFieldName("PERMISSIONS");
	public static final String privacyPolicyKey = buildFieldName("PRIVACY_POLICY");
	public static final String exportPreferencesKey = buildFieldName("PREFERENCES_EXPORT");
	public static final String importPreferencesKey = buildFieldName("PREFERENCES_IMPORT");
	public static final String legacyVersionKey = buildFieldName("VERSION");
	/** Storage key of the settings password hash. */
	public static final String SETTINGS_PASSWORD = buildFieldName("SETTINGS_PASSWORD");

}
