/*
 * Receives a license validation result that LicenseValidationHandler delivers on its own thread.
 */
package app.license.validation;

public interface LicenseResultListener
{
    void onResult(int licenseType, int status, String errorOrExpiry, Throwable error);
}
