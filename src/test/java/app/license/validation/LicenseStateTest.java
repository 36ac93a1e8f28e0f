/*
 * Checks that validating an AndroidLVLicense through licenseConfig, with the license built from
 * the app's decrypted scan data, ends with status -1 and state MISSING. setUp clears StandInStore
 * first, so no purchase left by an earlier test is present.
 */
package app.license.validation;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;


import com.android.billingclient.api.StandInStore;
import com.milerio.android.TApplication;
import com.milerio.android.license.AndroidLVLicense;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseStateTest {

    private TApplication app;

    @Before
    public void setUp() {
        StandInStore.reset();
        app = (TApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void playLicensingRefusalEndsMissing() {
        AndroidLVLicense license = new AndroidLVLicense(app, app.decryptScanData());

        app.licenseConfig.validate(license);

        assertEquals(-1L, license.getStatus());
        assertEquals(LicenseState.MISSING, app.licenseConfig.getState());
    }
}
