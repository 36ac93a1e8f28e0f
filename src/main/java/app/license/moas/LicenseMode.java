/*
 * Modes listed for a license store: invalid, license lookup, product search.
 */
package app.license.moas;

public enum LicenseMode
{
    MODE_INVALID,
    MODE_GETLICENSE,
    MODE_FINDPRODUCT;
}
