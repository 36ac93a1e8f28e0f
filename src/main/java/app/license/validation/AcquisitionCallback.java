/*
 * Relays a result from the license that validates on behalf of a MoasAcquisitionLicense to that
 * license's own listener, with the acquisition license named as the source.
 */
package app.license.validation;

import app.license2.ErrorListener;
import app.license2.License;

public final class AcquisitionCallback
    implements ErrorListener
{
    public final MoasAcquisitionLicense acquisitionLicense;
    public final ErrorListener callback;

    public AcquisitionCallback(MoasAcquisitionLicense license, ErrorListener callback)
    {
        this.acquisitionLicense = license;
        this.callback = callback;
    }

    @Override
    public final void onError(License license, String message, Throwable error)
    {
        MoasAcquisitionLicense acquisition = this.acquisitionLicense;
        ErrorListener callback = this.callback;
        // The status is copied first, so the outer listener reading the acquisition license's
        // getStatus sees the new result.
        acquisition.lastResult = license.getStatus();
        callback.onError(acquisition, message, error);
    }
}
