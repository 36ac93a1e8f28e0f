/*
 * Defines the scanner preference keys, each prefixed with ZXING_, and registers them with a
 * BasePreferenceFilter by passing the name ZXING, the VERSION key and the number 5. The two
 * migrateLegacyFields overloads apply the same upgrade, one to the live preference store and one
 * to a Properties set. When the stored version is below 4 and the old auto-focus compatibility
 * boolean exists, it becomes an AUTO_FOCUS_MODE of Compatibility if true or Legacy otherwise, and
 * the old key is removed. onFinished_fromFileToInternal makes the wrapped app-level settings
 * manager apply all values.
 */
package com.mirezo.barcode.reader.zxing.settings;

import android.content.Context;

import app.support.StringUtils;
import app.barcode.scanner.FocusMode;
import app.preference.BasePreferenceFilter;
import app.preference.ResourcePreferences;
import app.license.AppUtils;

import java.util.Properties;

public class ScannerPreferences extends BasePreferenceFilter {
	public static final String VERSION = buildFieldName("VERSION");
	public static final String CAMERA_SCANNER = buildFieldName("CAMERA_SCANNER");
	public static final String CAMERA_SCANNER_ADVANCED = buildFieldName("CAMERA_SCANNER_ADVANCED");
	public static final String BARCODE_1D_LIST = buildFieldName("BARCODE_1D_LIST");
	public static final String BARCODE_2D_LIST = buildFieldName("BARCODE_2D_LIST");
	public static final String DEFAULT_CHARSET = buildFieldName("DEFAULT_CHARSET");
	public static final String REMOVE_SYMBOLOGY_ID = buildFieldName("REMOVE_SYMBOLOGY_ID");
	public static final String FLASH_ENABLED = buildFieldName("FLASH_ENABLED");
	public static final String FLASH_LEGACY_MODE = buildFieldName("FLASH_LEGACY_MODE");
	public static final String SILENT_SCAN = buildFieldName("SILENT_SCAN");
	public static final String INVERT_SCAN = buildFieldName("INVERT_SCAN");
	public static final String ORIENTATION = buildFieldName("ORIENTATION");
	public static final String BARCODE_SCENE_MODE = buildFieldName("BARCODE_SCENE_MODE");
	public static final String METERING = buildFieldName("METERING");
	public static final String EXPOSURE = buildFieldName("EXPOSURE");
	public static final String AUTO_FOCUS_ENABLED = buildFieldName("AUTO_FOCUS_ENABLED");
	public static final String AUTO_FOCUS_MODE = buildFieldName("AUTO_FOCUS_MODE");
	public static final String AUTO_FOCUS_DELAY = buildFieldName("AUTO_FOCUS_DELAY");
	public static final String CONTINUOUS_FOCUS = buildFieldName("CONTINUOUS_FOCUS");
	public static final String BATCH_ENABLED = buildFieldName("BATCH_ENABLED");
	public static final String BATCH_PAUSE = buildFieldName("BATCH_PAUSE");
	/** Keys of the settings screen that no export field carries. */
	public static final String VIBRATE = buildFieldName("VIBRATE");
	public static final String FRONT_CAMERA = buildFieldName("FRONT_CAMERA");
	public static final String CHARSET_FALLBACK = buildFieldName("CHARSET_FALLBACK");
	public static final String SCANNER_SETTINGS = buildFieldName("SCANNER_SETTINGS");
	/**
	 * App-level scanner settings for the same context; it is a different class that shares this
	 * simple name.
	 */
	public app.barcode.scanner.ScannerPreferences settingsManager;

	public ScannerPreferences(Context context) {
		super("ZXING", VERSION, 5);
		this.settingsManager = app.barcode.scanner.ScannerPreferences.getInstance(context);
	}

	/**
	 * For example, buildFieldName("FLASH_ENABLED") yields ZXING_FLASH_ENABLED.
	 */
	public static String buildFieldName(String fieldName) {
		return StringUtils.concat("ZXING_", fieldName);
	}

	@Override
	public void migrateLegacyFields(ResourcePreferences preferences) {
		if (readPreferenceVersion(preferences) < 4) {

			// Written out in full; it matches buildFieldName("AUTO_FOCUS_COMPATIBILITY_MODE").
			String oldAutoFocusKey = "ZXING_AUTO_FOCUS_COMPATIBILITY_MODE";

			// Without the contains check, a missing key would read as false, and every store below
			// version 4 would be forced to Legacy.
			if (preferences.preferences.contains(oldAutoFocusKey)) {
				if (preferences.getBooleanOrDefault(oldAutoFocusKey, Boolean.FALSE)) {
					preferences.putObject(AUTO_FOCUS_MODE, FocusMode.Compatibility.name());
				} else {
					preferences.putObject(AUTO_FOCUS_MODE, FocusMode.Legacy.name());
				}
				// The commit saves the removal, so the old key is not migrated again.
				preferences.getEditor().remove(oldAutoFocusKey);
				preferences.commit();
			}

		}
	}

	@Override
	public void migrateLegacyFields(Properties properties) {
		if (readPreferenceVersion(properties) < 4) {

			String oldAutoFocusKey = "ZXING_AUTO_FOCUS_COMPATIBILITY_MODE";

			if (properties.containsKey(oldAutoFocusKey)) {
				// Property values are strings, so the text is parsed with FALSE passed as the
				// default; "true" selects Compatibility.
				if (AppUtils.parseBooleanOrDefault(properties.getProperty(oldAutoFocusKey), Boolean.FALSE)) {
					properties.setProperty(AUTO_FOCUS_MODE, FocusMode.Compatibility.name());
				} else {
					properties.setProperty(AUTO_FOCUS_MODE, FocusMode.Legacy.name());
				}
				// Afterwards the set carries only AUTO_FOCUS_MODE for this setting.
				properties.remove(oldAutoFocusKey);
			}
		}
	}

	@Override
	public void onFinished_fromFileToInternal() {
		this.settingsManager.applyAll();
	}
}
