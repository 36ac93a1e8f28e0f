/*
 * Declares an empty class with no fields or methods; LicenseInfoCallback's constructor takes it as
 * its third parameter.
 */
package app.license.validation;

public class LicenseStub
{
}
