package com.milerio.android.barcodekbd.activity;

import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;

/**
 * Override of {@link AdvancedSettingsFragment} which uses
 * {@link SetupActivityOverride} as component for the app icon toggle.
 */
public class AdvancedSettingsFragmentOverride extends AdvancedSettingsFragment {
	/**
	 * Returns SetupActivityOverride, so the app icon toggle acts on that component.
	 */
	@Override
	public Class getComponentClassForToggleAppIcon() {
		return SetupActivityOverride.class;
	}
}
