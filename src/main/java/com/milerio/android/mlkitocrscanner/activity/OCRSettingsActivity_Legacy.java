/*
 * Legacy settings screen; its only code passes the legacy OCR preference XML resource to the
 * CommonPreferences constructor.
 */
package com.milerio.android.mlkitocrscanner.activity;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.barcodekbd.demo.R;

public class OCRSettingsActivity_Legacy extends CommonPreferences {

	/** Constructor */
	public OCRSettingsActivity_Legacy() {
		super(R.xml.mlkitocr_root_preferences_legacy);
	}
}
