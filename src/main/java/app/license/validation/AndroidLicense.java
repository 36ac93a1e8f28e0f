/*
 * Chooses the license implementation for the app and hides it behind one License. A package name
 * ending in ".demo" gets a NoLicense of type 68. Otherwise an LVL license is used, and a
 * MoasAcquisitionLicense replaces it when an activation key is stored or a local license file
 * exists. getType, getStatus, get and validate delegate to the chosen license, and validate wraps
 * the listener so results name this wrapper. set takes string commands: "REMOVE" and "EXPIRED"
 * alter the stored license data and leave a message that the next validate reports in place of a
 * real validation; any other string is an activation key and re-selects the license.
 */
package app.license.validation;

import android.content.Context;
import android.content.SharedPreferences;

import app.license.moas.LicenseXmlReader;
import app.license.moas.MoasLicense;
import app.license2.ErrorListener;
import app.license2.License;
import app.license2.NoLicense;
import app.logging.LogManager;
import app.logging.Logger;

import com.google.android.vending.licensing.PreferenceObfuscator;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.milerio.android.license.AndroidLVLicense;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AndroidLicense
    implements License
{
    /**
     * MoasAcquisitionLicense initialises its own logger from this field, so both classes write to
     * the same log.
     */
    public static Logger logger = LogManager.getLogger("AndroidLicense");
    public Context context;
    /**
     * The implementation every delegated call goes to: a NoLicense, lvLicense or moasLicense, and
     * null after release.
     */
    public License license;
    public MoasAcquisitionLicense moasLicense;
    public AndroidLVLicense lvLicense;
    /**
     * Left by set("REMOVE") or set("EXPIRED"); the next validate reports it once instead of
     * validating.
     */
    public String pendingMessage;

    public AndroidLicense(Context context, String lvaPublicKey, MoasLicense licenseClient, String activationUrl, LicenseXmlReader licenseFile)
    {
        this.context = context;
        this.license = null;
        this.moasLicense = null;
        this.lvLicense = null;
        this.pendingMessage = null;
        if(context.getPackageName().endsWith(".demo"))
        {
            this.moasLicense = null;
            this.license = new NoLicense(68);
        } else
        {
            // The LVL license is the default and stays in use unless MOAS data are found below.
            this.license = this.lvLicense = new AndroidLVLicense(this.context, lvaPublicKey);
            MoasAcquisitionLicense acquisition = new MoasAcquisitionLicense(context, activationUrl, licenseFile, licenseClient);
            this.moasLicense = acquisition;
            // isLicenseFileMissing also synchronises the license file before checking for a local
            // copy.
            if(acquisition.activationKey != null || !acquisition.isLicenseFileMissing())
            {
                this.license = this.moasLicense;
            }
        }

        logger.logVerbose("Android license internal: %s", this.license.toString());
    }

    @Override
    public void release()
    {
        License current = this.license;
        if(current != null)
        {
            current.release();
            this.license = null;
        }
    }

    @Override
    public int getType()
    {
        return this.license.getType();
    }

    @Override
    public boolean validate(ErrorListener listener)
    {
        // A pending message goes to the listener with no error and is then cleared, and true is
        // returned as if validation had started, so only the first validate after a command
        // reports it.
        String message = this.pendingMessage;
        if(message != null)
        {
            listener.onError(this, message, null);
            this.pendingMessage = null;
            return true;
        }

        logger.logVerbose("Start validation of %s", this.license.toString());
        // The wrapper callback makes the listener receive this AndroidLicense, whose getStatus
        // still reads the inner result.
        return this.license.validate(new AndroidLicenseCallback(this, listener));
    }

    @Override
    public long getStatus()
    {
        return this.license.getStatus();
    }

    @Override
    public Object get()
    {
        return (String)this.license.get();
    }

    @Override
    public void set(Object object)
    {
        String value = (String)object;
        // A demo license ignores every command and only drops any pending message.
        if(this.license instanceof NoLicense)
        {
            this.pendingMessage = null;
        } else if(value.equalsIgnoreCase("REMOVE"))
        {
            this.pendingMessage = "License is reset by user";
            AndroidLVLicense lvLicense = this.lvLicense;
            if(lvLicense != null)
            {
                AndroidLVLicense.LOG.logVerbose("reset license");
                // -1 is what LicenseInfo.stateFor reads as MISSING, and it is also what
                // LicenseInfo.validate needs before it runs a new validation.
                lvLicense.licenseStatus = -1L;
                ServerManagedPolicy policy = lvLicense.policy;
                policy.setValidityTimestamp(String.valueOf(0L));
                PreferenceObfuscator preferences = policy.preferences;
                SharedPreferences.Editor editor = preferences.editor;
                // The policy's open editor is committed and cleared, so the reset timestamp
                // reaches storage at once.
                if(editor != null)
                {
                    editor.commit();
                    preferences.editor = null;
                }
            }

            MoasAcquisitionLicense moasLicense = this.moasLicense;
            if(moasLicense != null)
            {
                MoasAcquisitionLicense.logger.logVerbose("reset license");
                // Resets the MOAS side to unvalidated with no activation key and no client license
                // key, so the next validate finds neither.
                moasLicense.lastResult = -1L;
                moasLicense.activationKey = null;
                moasLicense.client.setLicenseKey(null);
                LicenseXmlReader licenseFile = moasLicense.licenseFile;
                // A local license file that cannot be deleted is only logged at debug level, so
                // the reset goes on without it.
                if(licenseFile.hasLocalFile() && !licenseFile.localFile.delete())
                {
                    Object[] arguments = {licenseFile.localFile.getAbsolutePath()};
                    Logger fileLogger = licenseFile.owner;
                    if(fileLogger != null)
                    {
                        fileLogger.logDebug("Could not delete internal file '%s'.", arguments);
                    }
                }

                // Only the activation key, the license key and the timestamp are removed; the
                // stored licensee and systemId stay.
                SharedPreferences.Editor editor = moasLicense.preferences.edit();
                editor.remove("activationKey");
                editor.remove("licenseKey");
                editor.remove("timestamp");
                editor.commit();
            }
        } else if(value.equalsIgnoreCase("EXPIRED"))
        {
            this.pendingMessage = "License is expired by user";
            // Keeps the current month, day and time but sets the year back to a fixed past year,
            // giving an instant that is already over.
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.set(Calendar.YEAR, 2000);
            AndroidLVLicense lvLicense = this.lvLicense;
            if(lvLicense != null)
            {
                long timeInMillis = calendar.getTimeInMillis();
                ServerManagedPolicy policy = lvLicense.policy;
                // The expiry is only moved earlier, never later: a validity timestamp already
                // before this instant is left as it is.
                if(timeInMillis <= policy.validityTimestamp)
                {
                    lvLicense.licenseStatus = timeInMillis;
                    policy.setValidityTimestamp(String.valueOf(timeInMillis));
                    PreferenceObfuscator preferences = policy.preferences;
                    SharedPreferences.Editor editor = preferences.editor;
                    if(editor != null)
                    {
                        editor.commit();
                        preferences.editor = null;
                    }
                }
            }

            MoasAcquisitionLicense moasLicense = this.moasLicense;
            if(moasLicense != null)
            {
                long timeInMillis = calendar.getTimeInMillis();
                // A lastResult of -1 or 0 is below this positive instant and stays unchanged; only
                // a real expiry time is pulled back.
                if(timeInMillis <= moasLicense.lastResult)
                {
                    moasLicense.lastResult = timeInMillis;
                }
            }
        } else
        {
            this.pendingMessage = null;
            // An empty string counts as no key at all.
            if(value.length() == 0)
            {
                value = null;
            }

            // Re-selects the license: LVL unless the new key is non-null or a local license file
            // exists.
            this.license = this.lvLicense;
            MoasAcquisitionLicense moasLicense = this.moasLicense;
            if(moasLicense != null)
            {
                moasLicense.setActivationKey(value);
                // The test uses the value just passed in, not the key stored before
                // setActivationKey ran.
                if(value != null || !this.moasLicense.isLicenseFileMissing())
                {
                    this.license = this.moasLicense;
                }
            }

            logger.logVerbose("AndroidLicense set %s", this.license.toString());
        }
    }

    @Override
    public String toString()
    {
        // getStatus delegates, so the text shows the active license's status, for example -1
        // before any validation.
        return new StringBuilder("Android license (")
            .append(this.license)
            .append(this.moasLicense == null ? " no" : " with")
            .append(" MOAS: ")
            .append(this.getStatus())
            .append(")")
            .toString();
    }
}
