/*
 * Checks that an activation code refused by the MOAS server is reported through the validation
 * handler and leaves the license missing. setUp runs AsyncTask work inline, grants INTERNET and
 * starts MoasLicenseServer on the configured URL with its port replaced by 0, and tearDown stops
 * the server. The test builds a MoasAcquisitionLicense against that server's URL with a reset
 * local license file, validates the code and drains the main looper. It expects a single callback
 * with type 77, status 2 and the refusal text, then license status -2 and state MISSING.
 */
package app.license.moas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import app.license.validation.LicenseInfo;
import app.license.validation.LicenseState;
import app.license.validation.LicenseValidationHandler;
import app.license.validation.MoasAcquisitionLicense;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.license.moas.server.MoasLicenseServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MoasActivationTest {

    private MoasLicenseServer server;
    private TApplication app;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (TApplication) RuntimeEnvironment.getApplication();
        // a normal permission: the system grants it at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // the server of the URL setting, on a free port so that parallel runs do not collide
        server = MoasLicenseServer.start(app.getString(R.string.commons_MOAS_server_url).replaceFirst(":\\d+/", ":0/"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void activationCodeIsRefusedByTheServerAndReported() {
        String url = server.getUrl();
        String fileName = app.getString(R.string.commons_MOAS_licenseFile);
        LicenseXmlReader licenseFile = new LicenseXmlReader(app, fileName, LicenseInfo.logger);
        licenseFile.reset();
        licenseFile.setLocalFile(fileName);
        licenseFile.path = licenseFile.getLocalPath();
        MoasAcquisitionLicense license = new MoasAcquisitionLicense(app, url, licenseFile, new MoasLicense(app, LicenseInfo.logger));
        license.set("ABCD-EFGH-1234");

        final List<String> results = new ArrayList<>();
        LicenseValidationHandler handler = new LicenseValidationHandler(false);
        // Each callback is recorded as type/status/text, and the error argument is left out.
        handler.listener = (type, status, text, error) -> results.add(type + "/" + status + "/" + text);
        license.validate(handler);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[77/2/The activation code is not valid]", results.toString());
        assertEquals(-2L, license.getStatus());
        assertEquals(LicenseState.MISSING, LicenseInfo.stateFor(license.getStatus()));
    }
}
