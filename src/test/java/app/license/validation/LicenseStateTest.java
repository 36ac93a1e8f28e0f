package app.license.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
    public void demoBuildWithoutPurchaseIsMissingAndTheCheckerSaysSo() {
        // the billing stand-in connects and reports nothing owned
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.isDemoBuild());
        assertEquals(LicenseState.MISSING, app.licenseConfig.getState());
        LicenseValidator checker = app.getLicenseChecker();
        assertEquals(LicenseStatus.MISSING, checker.getLicenseState());
        assertFalse(checker.isLicensed());
        assertFalse(checker.isValid());
    }

    @Test
    public void playLicensingRefusalEndsMissing() {
        AndroidLVLicense license = new AndroidLVLicense(app, app.decryptScanData());

        app.licenseConfig.validate(license);

        assertEquals(-1L, license.getStatus());
        assertEquals(LicenseState.MISSING, app.licenseConfig.getState());
    }
}
