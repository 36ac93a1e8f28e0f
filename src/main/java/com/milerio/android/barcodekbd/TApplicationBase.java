/*
 * Shared base for the keyboard applications that creates process-wide singletons in onCreate. The
 * permission state store and app list loader are created before the base startup and the rating
 * state after it; each guard throws IllegalStateException if its instance already exists.
 * configurePreferences registers a preference filter for every scanner in ScannerRegistry that
 * supplies one, and setPreferenceFilters fills an empty list with default permission items.
 * Subclasses supply the settings intent.
 */
package com.milerio.android.barcodekbd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.permission.PermissionItem;
import app.permission.PermissionStateStore;
import app.permission.PermissionType;
import app.preference.PreferenceFilter;
import app.preference.PreferencesAdmin;
import app.rating.RatingState;
import app.support.AppRatingHelper;
import app.resolver.AppListLoader;
import app.license.Scanner;
import app.license.ScannerRegistry;

import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.milerio.android.TApplication;
import com.milerio.android.preference.PreferenceException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the keyboard applications.
 */
public abstract class TApplicationBase extends TApplication {

    /**
     * Cached display name; null until a subclass fills it.
     */
    public String applicationName = null;

    /**
     * Returns the settings activity provided by the application using this
     * library
     * 
     * @param activity
     *            Current activity
     * 
     * @return intent to settings of the app using this library
     */
    public abstract Intent getSettingsIntent(Activity activity);

    /*
     * (non-Javadoc)
     * @see
     * com.milerio.android.TApplication#configurePreferences(app.kit.base.
     * app.preference.PreferencesAdmin)
     */
    @Override
    public void configurePreferences(PreferencesAdmin prefAdmin) {
        // A scanner that throws PreferenceException is logged and skipped so that the remaining
        // scanners still register; a null filter is only logged.
        for (Scanner scanner : (ArrayList<Scanner>) ScannerRegistry.getInstance().getAll()) {
            try {
                PreferenceFilter filter = scanner.createSettingsView(this);
                if (filter != null) {
                    prefAdmin.registerFilter(filter);
                    TApplication.logWarning("Loaded PreferenceFilter of " + scanner.getId());
                } else {
                    TApplication.logWarning(scanner.getId() + " has no PreferencesFilter");
                }
            } catch (PreferenceException e) {
                TApplication.logError(e.getMessage(), e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        // Each guard throws rather than replacing an existing instance, so this onCreate may run
        // only once per process.
        if (PermissionStateStore.instance != null) {
            throw new IllegalStateException("Internal Error: AskPermissionConfiguration instance created more than once!");
        }
        PermissionStateStore.instance = new PermissionStateStore(this);
        if (AppListLoader.instance != null) {
            throw new IllegalStateException("Internal Error: ActivityComponentInfoAdmin already created");
        }
        AppListLoader.instance = new AppListLoader(this);
        // The keyboard configuration is created before super.onCreate, so its external action
        // setting is known before the base startup.
        KeyboardConfiguration keyboardConfiguration = KeyboardConfiguration.createInstance(this);
        // the activities of the stored external action are loaded at start
        if (keyboardConfiguration.isExternalActionEnabled()) {
            AppListLoader.instance.model.load(keyboardConfiguration.getExternalActionString(), false);
        }
        super.onCreate();
        // Rating is available only when the application has no manual license activity.
        boolean ratingAvailable = !((TApplication) getApplicationContext()).hasManualLicenseActivity();
        if (AppRatingHelper.instance != null) {
            throw new IllegalStateException("Internal Error: AppRating instance created more than once!");
        }
        try {
            // the rating constructor is not public
            Constructor<RatingState> constructor = RatingState.class.getDeclaredConstructor(Context.class, boolean.class);
            // setAccessible lets the non-public constructor be called; each reflection failure
            // becomes an IllegalStateException with its cause attached.
            constructor.setAccessible(true);
            AppRatingHelper.instance = constructor.newInstance(this, ratingAvailable);
            AppRatingHelper.instance.initialize();
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Internal Error: No matching constructor for parameter list (Context ctx, boolean bRatingAvailable) available.", e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Internal Error: Type cannot be created.", e);
        } catch (InstantiationException e) {
            throw new IllegalStateException("Internal Error: Type cannot be created.", e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Internal Error: Type cannot be created.", e);
        }
        // Rating is enabled after initialize, whatever ratingAvailable was.
        AppRatingHelper.instance.setEnabled(true);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.milerio.android.TApplication#setPreferenceFilters(java.util.List)
     */
    @Override
    public void setPreferenceFilters(List filterList) {
        // Defaults go only into an empty list, so a list the caller already filled is left as it
        // is.
        if (filterList.isEmpty()) {
            filterList.add(new PermissionItem(PermissionType.CAMERA, false));
            filterList.add(new PermissionItem(PermissionType.READ_CONTACTS, false));
            // With a manual license activity the list gets four items, with phone state and
            // storage flagged true; otherwise it gets three, with storage flagged false.
            if (hasManualLicenseActivity()) {
                filterList.add(new PermissionItem(PermissionType.READ_PHONE_STATE, true));
                filterList.add(new PermissionItem(PermissionType.WRITE_EXTERNAL_STORAGE, true));
            } else {
                filterList.add(new PermissionItem(PermissionType.WRITE_EXTERNAL_STORAGE, false));
            }
        }
    }
}
