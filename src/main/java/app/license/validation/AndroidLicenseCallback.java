/*
 * Passes results from the license wrapped by AndroidLicense on to the outer listener, always
 * naming the AndroidLicense as the reporting license.
 */
package app.license.validation;

import app.license2.ErrorListener;
import app.license2.License;

public final class AndroidLicenseCallback
    implements ErrorListener
{
    public final AndroidLicense androidLicense;
    public final ErrorListener callback;

    public AndroidLicenseCallback(AndroidLicense license, ErrorListener callback)
    {
        this.androidLicense = license;
        this.callback = callback;
    }

    @Override
    public final void onError(License license, String message, Throwable error)
    {
        AndroidLicense androidLicense = this.androidLicense;
        ErrorListener callback = this.callback;
        // The inner license argument is dropped; the wrapper's getStatus and getType delegate to
        // the inner license, so the listener still reads its result.
        callback.onError(androidLicense, message, error);
    }
}
