package app.password.setup;

import android.content.Context;

import app.preference.ResourcePreferences;

/**
 * Factory creating camera configurations.
 * 
 */
public class ComponentFactory {

	/**
	 * Constructor.
	 * 
	 * @param items
	 */
	public ComponentFactory(PasswordItemList items) {
		super();
	}
	
	/**
	 * Helper method to create new instances.
	 * 
	 * @param ctx
	 * @param configClass
	 * @return a configuration
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public CameraConfiguration createComponent(Context ctx, Class<? extends CameraConfiguration> configClass)  
			throws IllegalAccessException, InstantiationException {
		
		// The class needs an accessible no-argument constructor, otherwise newInstance throws the
		// declared exceptions.
		CameraConfiguration config = configClass.newInstance();
		ResourcePreferences preferences = new ResourcePreferences(ctx, true);
		
		// register the scanners while NFC is disabled

		config.nfcEnabled = false;
		// With every registered flag false, all scanners count as unregistered when
		// registerScanners runs.
		config.zxingRegistered = false;
		config.nfcRegistered = false;
		config.mlkitScannerRegistered = false;
		config.mlkitOcrRegistered = false;
		config.intentScannersRegistered = false;
		
		config.preferences = preferences;
		config.registerScanners(preferences.context);
		
		// Enabled only after registration, so it stays false while the scanners are being
		// registered.
		config.nfcEnabled = true;
		return config;
	}
}
