package app.billing;

import app.billing.iab.ProductBillingClient;

import com.milerio.android.TApplication;

/**
 * The application as the in-app billing edition builds it (see BarcodeKeyboardInAppBillingApplication):
 * a ProductBillingClient holding the licence record of the licence configuration.
 */
public class IabTestApplication extends TApplication {

    @Override
    public app.license.validation.LicenseInfo createConfig() {
        return new app.license.validation.LicenseInfo(this) {
            @Override
            public LicenseRecord createLicenseRecord() {
                return new LicenseRecord();
            }
        };
    }

    @Override
    public IabEnvironment createLicenseManager() {
        IabEnvironment environment = new ProductBillingClient(this);
        IabEnvironment.ourInstance = environment;
        environment.licenseRecord = licenseInfo.getLicenseRecord();
        return environment;
    }
}
