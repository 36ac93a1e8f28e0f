package app.identity;

import app.license.validation.LicenseInfo;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;

/**
 * The Application configuration.
 */
public class AppConfig {
    /**
     * The instance of {@link AppConfig}.
     */
    public static AppConfig instance;

    /**
     * The application name.
     */
    public String appName;

    /**
     * The application version name.
     */
    public String versionName;

    /**
     * The application version code.
     */
    public int versionCode;

    /**
     * The used license information.
     */
    public LicenseInfo license;

    /**
     * The product number and the major version, as sent to the licence server.
     */
    public int appId;
    public int major;


    /**
     * Returns the single instance of the class.
     *
     * @return the single {@link AppConfig} instance.
     */
    public static AppConfig getInstance() {
        // The read is done under the class lock. This constructor never assigns instance, so this
        // returns null until other code sets it.
        synchronized (AppConfig.class) {
            return instance;
        }
    }

    /**
     * Create the new instance for given application.
     *
     * @param application a {@link TApplication} instance.
     */
    public AppConfig(TApplication application) {
        super();

        // Get version name information
        this.appName = application.getAppName();
        application.getFallbackDeviceId();
        this.versionName = application.getVersionName();
        if (application.versionName == null) {
            application.getVersionName();
        }
        // versionCode is read from the field rather than a getter, so it holds whatever the
        // application has set by this point.
        this.versionCode = application.versionCode;
        this.appId = application.getProductId();
        String major = this.versionName == null ? "" : this.versionName.replaceAll("^(\\d*).*$", "$1");
        this.major = major.isEmpty() ? 0 : Integer.parseInt(major);

        // License configuration
        this.license = application.licenseConfig;
        application.isDemoBuild();
        application.getResources().getBoolean(R.bool.commons_use_settings_password);
    }

}
