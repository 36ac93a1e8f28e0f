/*
 * A license backed by a MOAS client, an activation key and a license file, with its data restored
 * from shared preferences in the constructor. validate takes one of three paths: no key and no
 * local file reports -2 at once; a client license key with an up-to-date file has the client
 * validate through AcquisitionCallback; otherwise MoasActivationTask obtains a license key in the
 * background and then calls validate again. lastResult is the status: -1 unvalidated, 0 in
 * progress, -2 missing, otherwise the client's result. saveLicenseData stores what the task
 * obtained.
 */
package app.license.validation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import app.license.moas.LicenseXmlReader;
import app.license.moas.MoasLicense;
import app.license2.ErrorListener;
import app.license2.License;
import app.logging.Logger;

import com.milerio.android.TApplication;

import java.io.IOException;

public class MoasAcquisitionLicense
    implements License
{
    public static Logger logger = AndroidLicense.logger;
    public MoasLicense client;
    public SharedPreferences preferences;
    public String customerName;
    public LicenseXmlReader licenseFile;
    /**
     * The license type: 70 when a license file exists and 77 otherwise; the activation task
     * updates it after each run.
     */
    public int status;
    /**
     * Created once in the constructor; validate starts it only when it is not running and has no
     * listener.
     */
    public MoasActivationTask task;
    public String appVersion;
    public Context context;
    public String activationKey;
    public long lastResult;

    public MoasAcquisitionLicense(Context context, String customer, LicenseXmlReader licenseFile, MoasLicense licenseClient)
    {
        this.client = licenseClient;
        this.preferences = context.getSharedPreferences("com.milerio.license.android.AndroidLicense", 0);
        this.customerName = customer;
        this.licenseFile = licenseFile;
        if(licenseFile == null)
        {
            this.licenseFile = new LicenseXmlReader(null, null, null);
        }

        this.status = this.licenseFile.hasAnyFile() ? 70 : 77;
        this.task = new MoasActivationTask(this, null);
        this.appVersion = null;

        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersion = packageInfo.versionName + "," + packageInfo.versionCode;
        } catch(Throwable error)
        {
            this.appVersion = "?";
        }

        this.context = context;
        this.activationKey = this.preferences.getString("activationKey", null);
        TApplication application = (TApplication)this.context.getApplicationContext();
        String systemId = this.preferences.getString("systemId", null);
        // The stored systemId is preferred, and the application's fallback device id is used when
        // none is stored.
        this.client.productId = systemId == null ? application.getFallbackDeviceId() : systemId;
        String licensee = this.preferences.getString("licensee", null);
        this.client.passphrase = licensee;
        String licenseKey = this.preferences.getString("licenseKey", null);
        this.client.setLicenseKey(licenseKey);
        // -1 marks the license as not yet validated, which LicenseInfo.validate needs before it
        // runs a validation.
        this.lastResult = -1L;
    }

    public static boolean saveLicenseData(MoasAcquisitionLicense license, String key, String licenseKey, String licensee, String systemId)
    {
        // All four values and the timestamp are written in one commit; if the commit fails the
        // client's license key is cleared, so validate does not take the client path with unsaved
        // data.
        SharedPreferences.Editor editor = license.preferences.edit();
        editor.putString("activationKey", key);
        editor.putString("licenseKey", licenseKey);
        editor.putString("licensee", licensee);
        editor.putString("systemId", systemId);
        editor.putLong("timestamp", System.currentTimeMillis());
        boolean committed = editor.commit();
        license.client.setLicenseKey(!committed ? null : licenseKey);
        return committed;
    }

    @Override
    public void release()
    {
    }

    @Override
    public int getType()
    {
        return this.status;
    }

    @Override
    public boolean validate(ErrorListener callback)
    {
        String key = this.activationKey;
        boolean result = true;
        // With neither an activation key nor a local license file, the result is reported before
        // validate returns, and validate still returns true.
        if(key == null && this.isLicenseFileMissing())
        {
            this.client.setLicenseKey(null);
            this.lastResult = -2L;
            callback.onError(this, "No activation key", null);
        } else if(this.client.licenseKey != null && !this.licenseFile.needsUpdate())
        {
            this.lastResult = 0L;
            result = this.client.validate(new AcquisitionCallback(this, callback));
        } else
        {
            this.lastResult = 0L;
            MoasActivationTask task = this.task;
            boolean started;
            // A non-null listener marks a run in progress; the task clears it when it finishes.
            if(task.getStatus() != AsyncTask.Status.RUNNING && task.listener == null)
            {
                task.listener = callback;
                task.execute(new Void[0]);
                started = true;
            } else
            {
                started = false;
            }

            if(started)
            {
                logger.logVerbose("Started the MOAS acquisition thread");
            } else
            {
                // When no run could start, a status of 0 becomes -2 so the state does not stay
                // VALIDATING; the caller gets false and no callback.
                if(this.lastResult == 0L)
                {
                    this.lastResult = -2L;
                }

                logger.logDebug("Acquisition thread running: stop you!");
                result = false;
            }
        }

        return result;
    }

    @Override
    public long getStatus()
    {
        return this.lastResult;
    }

    // Synchronizes the license file and reports whether no local license file exists.
    public boolean isLicenseFileMissing()
    {
        try
        {
            // A failed synchronisation is only logged, and the check then uses whatever local file
            // is present.
            this.licenseFile.sync();
        } catch(IOException error)
        {
            logger.logDebug("Error synchronizing the license file.");
        }

        return !this.licenseFile.hasLocalFile();
    }

    public void setActivationKey(String key)
    {
        String current = this.activationKey;
        // An unchanged key is kept only while the client status is positive; otherwise the state
        // resets to -1 and the client license key is dropped, so the next validate goes through
        // activation.
        if((current == null ? key == null : current.equals(key)) && this.client.status > 0L)
        {
            logger.logVerbose("Activation key not changed");
        } else
        {
            this.activationKey = key;
            this.lastResult = -1L;
            this.client.setLicenseKey(null);
        }
    }

    @Override
    public Object get()
    {
        return this.activationKey;
    }

    @Override
    public void set(Object object)
    {
        this.setActivationKey((String)object);
    }

    @Override
    public String toString()
    {
        // The number sums 1 for an activation key and 2 for a client license key; for example, 3
        // means both are present.
        return new StringBuilder("Acquisition MOAS license (")
            .append((this.activationKey != null ? 1 : 0) + (this.client.licenseKey != null ? 2 : 0))
            .append("): ")
            .append(this.lastResult)
            .toString();
    }
}
