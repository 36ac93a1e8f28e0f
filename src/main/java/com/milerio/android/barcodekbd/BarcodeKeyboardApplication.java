/*
 * Application entry point for the barcode keyboard. onCreate builds the single CameraConfiguration
 * through its static factory before the base startup runs, then creates the Latin fragment
 * registry. configurePreferences adds to the base scanner filters a barcode keyboard preference
 * filter and a keyboard filter backed by the keyboard_preferences XML. getSettingsIntent and
 * getAppName supply the settings screen and a cached display name.
 */
package com.milerio.android.barcodekbd;

import android.app.Activity;
import android.content.Intent;

import app.preference.PreferencesAdmin;
import app.password.setup.CameraConfiguration;
import app.password.setup.ComponentFactory;
import app.password.setup.LatinFragmentRegistry;
import app.sendpolicy.BarcodeKbdPreference;

import com.android.inputmethod.latin.utils.FragmentUtils;
import com.android.inputmethod.milerio.preferences.PreferencesFilterKeyboard;
import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.activity.CameraKeyboardPreferences;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.preference.PreferenceException;

/**
 * BarcodeKeyboard application: initialise Android Application
 */
public class BarcodeKeyboardApplication extends TApplicationBase {

    /**
     * Return settings' intent
     * 
     * @param activity
     *            Current activity
     * 
     * @return Settings' intent
     */
    @Override
    public Intent getSettingsIntent(Activity activity) {
        // Settings open in CameraKeyboardPreferences, started from the given activity.
        return new Intent(activity, CameraKeyboardPreferences.class);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.milerio.android.TApplication#configurePreferences(app.kit.base.
     * app.preference.PreferencesAdmin)
     */
    @Override
    public void configurePreferences(PreferencesAdmin prefAdmin) {
        // The base registers one filter per scanner first, so the filters added below come after
        // those.
        super.configurePreferences(prefAdmin);

        try {
            // Registration stops at the first PreferenceException: filters already registered
            // stay, and the error is only logged so startup goes on.
            prefAdmin.registerFilter(BarcodeKbdPreference.create(this.getApplicationContext()));
            PreferencesFilterKeyboard filterKeyboard = PreferencesFilterKeyboard.createDefault(this);
            filterKeyboard.registerResourceFileExternal(R.xml.keyboard_preferences);
            prefAdmin.registerFilter(filterKeyboard);
        } catch (PreferenceException e) {
            TApplication.logError(e.getMessage(), e);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        try {
            // CameraConfiguration.instance is a process-wide singleton, so a second onCreate in
            // the same process throws instead of replacing it.
            if (CameraConfiguration.instance != null) {
                throw new IllegalStateException("Internal Error: CameraConfiguration instance created more than once!");
            }
            // A factory installed beforehand is kept; only when none is set is a default
            // ComponentFactory built with a null argument.
            if (CameraConfiguration.factory == null) {
                CameraConfiguration.factory = new ComponentFactory(null);
            }
            // The configuration is assigned before super.onCreate, so code running during the base
            // startup can already read CameraConfiguration.instance.
            CameraConfiguration.instance = CameraConfiguration.factory.createComponent(this, CameraConfiguration.class);
        } catch (IllegalAccessException e) {
            // Both reflection failures are rethrown as the same IllegalStateException, which stops
            // the application start.
            throw new IllegalStateException("Internal Error: createInstance of CameraConfiguration fails!");
        } catch (InstantiationException e) {
            throw new IllegalStateException("Internal Error: createInstance of CameraConfiguration fails!");
        }
        super.onCreate();
        try {
            // The fragment registry is created after the base startup, and a failure to create it
            // is only logged at info level.
            FragmentUtils.createInstance(LatinFragmentRegistry.class);
        } catch (IllegalAccessException e) {
            TApplication.logInfo(e.getMessage());
        } catch (InstantiationException e) {
            TApplication.logInfo(e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * @see com.milerio.android.TApplication#getAppName()
     */
    @Override
    public String getAppName() {
        // The name is read from resources on the first call and cached in the inherited
        // applicationName field.
        if (applicationName == null) {
            applicationName = getString(R.string.application_name_full);
        }
        return applicationName;
    }

}
