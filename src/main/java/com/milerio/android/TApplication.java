package com.milerio.android;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.billing.IabEnvironment;
import app.identity.AppConfig;
import app.identity.DeviceIdentifiers;
import app.info.AppInfo;
import app.license.validation.LicenseInfo;
import app.license.validation.LicenseValidator;
import app.logging.LogManager;
import app.logging.Logger;
import app.permission.PermissionUtils;
import app.preference.PreferencesAdmin;
import app.preference.ResourcePreferences;

import com.milerio.android.activity.ManualLicense;
import com.milerio.android.barcodekbd.demo.R;

import java.util.List;
import java.util.Locale;

/**
 * Application base: version and device information, the licence configuration, the billing
 * environment, the licence checker and the preference store.
 */
public abstract class TApplication extends Application implements AppInfo {

    public static Logger logger = LogManager.getLogger("TApplication");

    public String versionName;
    public int versionCode;

    /** The licence configuration; licenseInfo is the same object under its second name. */
    public LicenseInfo licenseConfig;
    public LicenseInfo licenseInfo;

    /** The billing environment, null when the application offers no in-app billing. */
    public IabEnvironment billing;

    public LicenseValidator licenseChecker;
    public DeviceIdentifiers deviceIdentifiers;

    public static void logWarning(String message) {
        logger.logWarning(message, null);
    }

    public static void logInfo(String message) {
        logger.logInfo(message);
    }

    public static void logError(String message, Throwable ex) {
        logger.logError(message, ex);
    }

    /**
     * Folder suffix of the current locale, as in html-de/ or html-zh-rCN/.
     */
    public static String getLocaleSuffix() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language) && locale.getCountry().length() > 0) {
            return language + "-r" + locale.getCountry();
        }
        return language;
    }

    /**
     * Asset base URL of the help pages for the current locale when it is in the comma separated
     * list of languages, else of the default folder.
     */
    public static String getHelpUrl(String languages) {
        String suffix = getLocaleSuffix();
        if (languages != null) {
            for (String language : languages.split(",")) {
                if (language.trim().length() > 0 && language.trim().equals(suffix)) {
                    return "file:///android_asset/html-" + suffix + "/";
                }
            }
        }
        return "file:///android_asset/html/";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadVersionInfo();
        licenseConfig = licenseInfo = createConfig();
        billing = createLicenseManager();
        synchronized (AppConfig.class) {
            AppConfig.instance = new AppConfig(this);
        }
        setPreferenceFilters(PermissionUtils.getPermissions());
        initPreferences();
        // the checker listens to the billing events from the start
        getLicenseChecker();
        if (billing != null) {
            billing.startSetup();
        }
    }

    //==============================================================================================
    // version and identity

    public void loadVersionInfo() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName != null ? info.versionName : "";
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            logError("Version information not available", e);
            versionName = "";
            versionCode = 0;
        }
    }

    public String getVersionName() {
        if (versionName == null) {
            loadVersionInfo();
        }
        return versionName;
    }

    public String getFullVersion() {
        return getAppName() + " " + getVersionName() + " (" + versionCode + ")";
    }

    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /**
     * The product number of settings files, licence files and MOAS requests.
     */
    public int getProductId() {
        return getResources().getInteger(R.integer.commons_MOAS_product_id);
    }

    public DeviceIdentifiers getDeviceIdentifiers() {
        if (deviceIdentifiers == null) {
            deviceIdentifiers = new DeviceIdentifiers(this, 0);
        }
        return deviceIdentifiers;
    }

    /** The system id: the ANDROID_ID with its type prefix. */
    public String getFallbackDeviceId() {
        return getDeviceIdentifiers().getAndroidId(true);
    }

    /** The hashed IMEI (HIMEI). */
    public String getDeviceName() {
        return getDeviceIdentifiers().getHimei(true);
    }

    /** The IMEI. */
    public String getDeviceKey() {
        return getDeviceIdentifiers().getImei(true);
    }

    public String getDeviceSerialNumber() {
        return getDeviceIdentifiers().getSerial(false);
    }

    public String getSerialUri() {
        return getDeviceIdentifiers().getSerial(true);
    }

    /** The plain device id (IMEI); named so as not to clash with Context.getDeviceId(). */
    public String getDeviceIdUri() {
        return getDeviceIdentifiers().getImei(false);
    }

    //==============================================================================================
    // licence

    public LicenseInfo createConfig() {
        return new LicenseInfo(this);
    }

    public LicenseValidator getLicenseChecker() {
        synchronized (this) {
            if (licenseChecker == null) {
                licenseChecker = new LicenseValidator(isIabVersion(), licenseConfig, null);
                licenseConfig.listener = licenseChecker;
            }
            return licenseChecker;
        }
    }

    public boolean isDemoBuild() {
        return getPackageName().endsWith(".demo");
    }

    /**
     * The licence public key is kept hidden and is not part of these sources: none is given, so
     * every check that needs it fails.
     */
    public String decryptScanData() {
        return null;
    }

    public boolean isActivityRegistered(Class<?> activity) {
        try {
            getPackageManager().getActivityInfo(new ComponentName(this, activity), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean hasManualLicenseActivity() {
        return isActivityRegistered(ManualLicense.class);
    }

    public boolean hasInternetPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isLicenseFileAllowed() {
        return !isDemoBuild();
    }

    public boolean isActivationFileAllowed() {
        return !isDemoBuild();
    }

    //==============================================================================================
    // billing

    public IabEnvironment createLicenseManager() {
        return null;
    }

    public IabEnvironment getBilling() {
        return billing;
    }

    public boolean isIabVersion() {
        return billing != null;
    }

    public boolean isBillingAvailable() {
        return billing != null && billing.playServicesAvailable;
    }

    //==============================================================================================
    // preferences

    public void initPreferences() {
        PreferencesAdmin.instance = new PreferencesAdmin(this, new ResourcePreferences(this, true));
        configurePreferences(PreferencesAdmin.instance);
    }

    public void configurePreferences(PreferencesAdmin prefAdmin) {
    }

    public void setPreferenceFilters(List filterList) {
    }
}
