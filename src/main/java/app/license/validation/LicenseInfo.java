/*
 * Tracks the application's license type and expiry and starts validation when they are needed.
 * getExpiry and getState start a validation when no expiry is known yet, and again at most once
 * per hour after a real expiry has passed. createLicense uses a license record when one exists,
 * otherwise a NoLicense for demo builds, otherwise an AndroidLicense built from app resources.
 * validate records the license's type and status and runs its validation only when that status is
 * -1; LicenseInfoCallback writes the outcome back. A license that is not the cached record is
 * released once it is finished.
 */
package app.license.validation;

import app.billing.LicenseRecord;
import app.license.moas.LicenseXmlReader;
import app.license.moas.MoasLicense;
import app.license2.ErrorListener;
import app.license2.License;
import app.license2.NoLicense;
import app.logging.LogManager;
import app.logging.Logger;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;

import java.util.Calendar;

public class LicenseInfo
{
    public static Logger logger = LogManager.getLogger("TEC-IT LicenseInfo");
    public static final long MAX_EXPIRATION;
    public TApplication application;
    public String licenseFileName;
    /**
     * Null until the first validation; afterwards a value read by stateFor: negative for missing,
     * 0 while validating, otherwise an expiry time in milliseconds.
     */
    public Long expiry;
    public String lastError;
    public ErrorListener listener;
    /**
     * A license record kept across validations; validate and the callback never release this one.
     */
    public LicenseRecord cachedLicense;
    /**
     * Time of the last re-validation of an expired license, which limits those runs to one per
     * hour.
     */
    public long lastCheck;
    public int licenseType;

    static
    {
        // December 31st, 2099
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2099, 11, 31);
        MAX_EXPIRATION = calendar.getTimeInMillis();
    }

    public LicenseInfo(TApplication app)
    {
        this.application = app;
        this.licenseFileName = app.getString(R.string.commons_MOAS_licenseFile);
        this.expiry = null;
        this.lastError = null;
        this.listener = null;
        this.cachedLicense = null;
        this.lastCheck = 0L;
        this.licenseType = -1;
    }

    public static LicenseState stateFor(long expiry)
    {
        // Example: -2 or -1 gives MISSING, 0 gives VALIDATING, and an expiry one second from now
        // gives VALID.
        return expiry < 0L ? LicenseState.MISSING
                : expiry == 0L ? LicenseState.VALIDATING
                : expiry >= System.currentTimeMillis() ? LicenseState.VALID : LicenseState.EXPIRED;
    }

    public static boolean isActive(long expiry)
    {
        LicenseState state = stateFor(expiry);
        // True for VALID and EXPIRED, the states where a real expiry time is known, even if it has
        // passed.
        return state != LicenseState.MISSING && state != LicenseState.VALIDATING;
    }

    public License createLicense()
    {
        // An existing license record takes precedence over building a new license.
        License license = this.getLicenseRecord();
        if(license == null)
        {
            if(this.application.isDemoBuild())
            {
                license = new NoLicense(68);
            } else
            {
                MoasLicense licenseClient = new MoasLicense(this.application, logger);
                TApplication app = this.application;
                String publicKey = app.decryptScanData();
                String serverUrl = this.application.getString(R.string.commons_MOAS_server_url);
                String fileName = this.licenseFileName;
                LicenseXmlReader licenseFile = new LicenseXmlReader(this.application, fileName, logger);
                // Resets the reader, points its local file at the name taken from resources and
                // stores that file's path before the license reads it.
                licenseFile.reset();
                licenseFile.setLocalFile(fileName);
                licenseFile.path = licenseFile.getLocalPath();
                license = new AndroidLicense(app, publicKey, licenseClient, serverUrl, licenseFile);
            }
        }

        return license;
    }

    public LicenseRecord createLicenseRecord()
    {
        // This class yields no record, so createLicense goes on to build a new license.
        return null;
    }

    public long getExpiry()
    {
        Long current = this.expiry;
        if(current == null)
        {
            // startValidation always assigns expiry through validate, so the unboxing on return
            // has a value.
            this.startValidation();
        } else if(current > 5000L && this.expiry < System.currentTimeMillis())
        {
            long now = System.currentTimeMillis();
            // 3600000 ms is one hour.
            if(now - this.lastCheck > 3600000L)
            {
                this.lastCheck = now;
                this.startValidation();
            }
        }

        return this.expiry;
    }

    public TApplication getApplication()
    {
        return this.application;
    }

    public LicenseRecord getLicenseRecord()
    {
        LicenseRecord record = this.cachedLicense;
        // A cached record with neither an owner nor an activation cache is replaced with a fresh
        // one.
        if(record == null || (record.owner == null && record.activationCache == null))
        {
            this.cachedLicense = this.createLicenseRecord();
        }

        return this.cachedLicense;
    }

    /**
     * The public key that licence and purchase signatures are checked with (none when hidden).
     */
    public String getPublicKey()
    {
        return this.application.decryptScanData();
    }

    public LicenseState getState()
    {
        return stateFor(this.getExpiry());
    }

    public boolean startValidation()
    {
        return this.validate(this.createLicense());
    }

    public boolean validate(License license)
    {
        if(license instanceof LicenseRecord)
        {
            // Remembering the record keeps it from being released here or in the callback.
            this.cachedLicense = (LicenseRecord)license;
        }

        this.licenseType = license.getType();
        boolean started;
        this.expiry = license.getStatus();
        // Only a license with status -1 is validated; any other status is taken as the result as
        // it stands.
        if(this.expiry == -1L)
        {
            // Set to 0 before validation starts so the state reads VALIDATING during the run, and
            // a callback that fires before validate returns can overwrite it with its result.
            this.expiry = 0L;
            // The same LicenseInfo receives the result and handles the error and the listener.
            started = license.validate(new LicenseInfoCallback(this, this, null));
            if(!started)
            {
                String message = "License validation for " + license + " not started!";
                // A validation that did not start puts the state back to MISSING.
                this.expiry = -1L;
            } else
            {
                logger.isEnabled();
            }
        } else
        {
            started = false;
        }

        // When validation started, the callback releases the license later; otherwise it is
        // released here unless it is the cached record.
        if(!started && this.cachedLicense != license)
        {
            license.release();
        }

        return started;
    }
}
