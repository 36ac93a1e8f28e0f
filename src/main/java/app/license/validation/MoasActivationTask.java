/*
 * Obtains a MOAS license key off the main thread. When a license file exists, the client activates
 * from it; when that gives no key and both an activation key and a customer name exist, a license
 * is requested from the server. The result is saved and validate is called again, which, with a
 * client license key and a current file, takes the client path. Failures go to the listener from
 * the background thread, and the listener is cleared at the end so the license can start another
 * run. onPostExecute shows a message on the main thread when the final result is VALID.
 */
package app.license.validation;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import app.license.moas.LicenseXmlReader;
import app.license.moas.MoasLicense;
import app.license2.ErrorListener;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.license.moas.MOASException;

public class MoasActivationTask
    extends AsyncTask<Void, Integer, Long>
{
    /**
     * Set by MoasAcquisitionLicense.validate just before execute and cleared at the end of
     * doInBackground.
     */
    public ErrorListener listener;
    public final MoasAcquisitionLicense license;

    public MoasActivationTask(MoasAcquisitionLicense license, TaskOptions options)
    {
        this.license = license;
    }

    @Override
    public Long doInBackground(Void ... voids)
    {
        long failure = -1L;

        try
        {
            LicenseXmlReader licenseFile = this.license.licenseFile;
            String licenseKey;
            String licensee;
            String systemId;
            // With a license file, the cache file is resolved, the file is synchronised and the
            // cached copy removed before the client activates from it.
            if(licenseFile.hasAnyFile())
            {
                this.license.licenseFile.resolveCacheFile();
                this.license.licenseFile.sync();
                this.license.licenseFile.deleteCacheCopy();
                this.license.licenseFile.getLocalPath();
                if(MoasAcquisitionLicense.logger.isEnabled())
                {
                    this.license.client.toString();
                }

                MoasAcquisitionLicense fileLicense = this.license;
                licenseKey = fileLicense.client.activate(fileLicense.licenseFile);
                MoasLicense licenseClient = this.license.client;
                licensee = licenseClient.passphrase;
                systemId = licenseClient.productId;
            } else
            {
                licenseKey = null;
                systemId = null;
                licensee = null;
            }

            // The type follows the outcome: 70 when a license key was obtained and 77 otherwise.
            if(licenseKey != null)
            {
                this.license.status = 70;
            } else
            {
                this.license.status = 77;
            }

            MoasAcquisitionLicense current = this.license;
            // A server request is made only when the file gave no key and both an activation key
            // and a customer name are known.
            if(current.activationKey != null && licenseKey == null && current.customerName != null)
            {
                String device = "dev{" + Build.VERSION.RELEASE + "," + Build.MODEL + "}";
                String application = "appl{" + this.license.appVersion + ",0,2}";
                if(MoasAcquisitionLicense.logger.isEnabled())
                {
                    this.license.client.toString();
                }

                if(!this.license.client.application.hasInternetPermission())
                {
                    // The exception is caught below and reported with its detail.
                    throw new MOASException("Internal Error: No internet permissions!");
                }

                MoasAcquisitionLicense requesting = this.license;
                licenseKey = requesting.client.requestLicense(requesting.customerName, requesting.activationKey, "noreply@vendor.example", "No company", device, application, "0000");
                systemId = this.license.client.productId;
            }

            MoasAcquisitionLicense saving = this.license;
            // A failed save reports -1; otherwise validate runs again. Example: with no license
            // key but an activation key, validate finds this task running and returns false with
            // -2, which is reported here.
            if(!MoasAcquisitionLicense.saveLicenseData(saving, saving.activationKey, licenseKey, licensee, systemId))
            {
                MoasAcquisitionLicense failed = this.license;
                failed.lastResult = -1L;
                this.listener.onError(failed, "Error while saving the license data", null);
            } else if(!this.license.validate(this.listener))
            {
                this.listener.onError(this.license, "No valid activation/license key", null);
            }
        } catch(MOASException exception)
        {
            MoasAcquisitionLicense failed = this.license;
            // -2 when the exception carries a detail and -1 when it does not.
            failed.lastResult = exception.detail != null ? -2L : failure;
            this.listener.onError(failed, exception.getDetail(), exception);
        } catch(Throwable throwable)
        {
            MoasAcquisitionLicense failed = this.license;
            failed.lastResult = -1L;
            this.listener.onError(failed, "MOAS activation key failed", throwable);
        }

        // Clearing the listener lets validate start another run once this one ends.
        this.listener = null;
        // The status at the end of the background work is handed to onPostExecute on the main
        // thread.
        return this.license.lastResult;
    }

    @Override
    public void onPostExecute(Long result)
    {
        // Only a future expiry shows the message; 0, which means validation is still in progress,
        // and any negative result show nothing. The duration 1 is Toast.LENGTH_LONG.
        if(LicenseInfo.stateFor(result.longValue()) == LicenseState.VALID)
        {
            Toast.makeText(this.license.context, R.string.commons_license_message, 1).show();
        }

        super.onPostExecute(result);
    }
}
