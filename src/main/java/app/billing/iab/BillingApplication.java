package app.billing.iab;

import app.billing.LicenseRecord;
import app.license.validation.LicenseInfo;
import app.license2.License;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.billing.BarcodeKeyboardInAppBillingApplication;

/**
 * License information of the in-app billing application.
 */
public class BillingApplication extends LicenseInfo {

    public BillingApplication(TApplication ptApplication) {
        super(ptApplication);
    }

    /**
     * Returns the cached license, or a newly created one if none is cached.
     *
     * @return The license.
     */
    @Override
    public License createLicense() {
        License license = getLicenseRecord();

        if (license == null) {
            license = super.createLicense();
        }

        return license;
    }

    @Override
    public LicenseRecord createLicenseRecord() {
        // Always returns a new, empty LicenseRecord. Nothing is read from storage here.
        return new LicenseRecord();
    }

    @Override
    public TApplication getApplication() {
        // Throws ClassCastException if application is not a
        // BarcodeKeyboardInAppBillingApplication.
        return (BarcodeKeyboardInAppBillingApplication) application;
    }
}
