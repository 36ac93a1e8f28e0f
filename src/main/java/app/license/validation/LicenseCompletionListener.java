/*
 * Declares a one-method callback interface, onComplete, that takes no arguments and returns
 * nothing.
 */
package app.license.validation;

public interface LicenseCompletionListener
{
    void onComplete();
}
