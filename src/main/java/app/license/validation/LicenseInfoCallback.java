/*
 * Writes a finished validation's type and status back into LicenseInfo, then sets or clears the
 * last error, notifies that LicenseInfo's listener and releases the license unless it is the
 * cached record. The owner receives the type and expiry, and the target receives the error and the
 * listener; validate passes the same LicenseInfo for both.
 */
package app.license.validation;

import app.license2.ErrorListener;
import app.license2.License;

public class LicenseInfoCallback
    implements ErrorListener
{
    public final LicenseInfo owner;
    public LicenseInfo target;

    public LicenseInfoCallback(LicenseInfo owner, LicenseInfo target, LicenseStub stub)
    {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onError(License license, String message, Throwable error)
    {
        LicenseInfo owner = this.owner;
        LicenseState state = LicenseInfo.stateFor(license.getStatus());
        LicenseState missing = LicenseState.MISSING;
        // A MISSING result from a type 66 license does not overwrite a known expiry. Example:
        // expiry holds a past timestamp (EXPIRED) and such a license reports -2, so expiry and
        // type stay unchanged.
        if(state == missing && LicenseInfo.isActive(owner.expiry) && license.getType() == 66)
        {
            LicenseInfo.logger.logVerbose("Ignoring the upgrade in-app billing wrong license");
        } else
        {
            owner.licenseType = license.getType();
            Long expiry = owner.expiry = license.getStatus();
            LicenseInfo.logger.logVerbose("License expiration: %d", expiry);
        }

        if(LicenseInfo.logger.isEnabled())
        {
            Long expiry = this.target.expiry;
        }

        // The error text is kept only while the resulting state is MISSING, and it is cleared for
        // any other state.
        if(LicenseInfo.stateFor(this.target.expiry) == missing)
        {
            LicenseInfo.logger.logError("License validation error while setting data: %s", error, message);
            this.target.lastError = message;
        } else
        {
            this.target.lastError = null;
        }

        ErrorListener listener = this.target.listener;
        if(listener != null)
        {
            listener.onError(license, message, error);
        }

        // The cached record outlives the validation; any other license is released once its result
        // has been delivered.
        if(this.target.cachedLicense != license)
        {
            license.release();
        }
    }
}
