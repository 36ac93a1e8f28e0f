/*
 * Application subclass that supplies billing. createConfig returns a BillingApplication.
 * createLicenseManager builds a ProductBillingClient and registers it as the single
 * IabEnvironment.ourInstance; it throws IllegalStateException if an instance already exists or if
 * the application's licenseInfo yields no license record.
 */
package com.milerio.android.barcodekbd.billing;

import app.billing.iab.ProductBillingClient;
import app.billing.iab.BillingApplication;
import app.license.validation.LicenseInfo;
import app.billing.IabEnvironment;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.BarcodeKeyboardApplication;

/**
 * This class is used to add support for in-app billing.
 */
public class BarcodeKeyboardInAppBillingApplication extends BarcodeKeyboardApplication {

    @Override
    public IabEnvironment createLicenseManager() {
        IabEnvironment environment = new ProductBillingClient(this);
        // only one billing environment may exist
        if (IabEnvironment.ourInstance != null) {
            throw new IllegalStateException("Internal Error: IabEnvironment already created");
        }
        IabEnvironment.ourInstance = environment;
        // ourInstance is already set when this check runs, so after a missing record any later
        // call fails with the already-created error.
        if ((environment.licenseRecord = ((TApplication) environment.context).licenseInfo.getLicenseRecord()) == null) {
            throw new IllegalStateException("Internal Error: No IabLicense available. Please see class LicenseInfo");
        }
        return (ProductBillingClient) IabEnvironment.ourInstance;
    }

    @Override
    public LicenseInfo createConfig() {
        return new BillingApplication(this);
    }
}
