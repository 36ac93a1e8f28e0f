/*
 * Lists the four states that LicenseInfo.stateFor derives from a license's status value.
 */
package app.license.validation;

public enum LicenseState {
    MISSING,
    VALIDATING,
    VALID,
    EXPIRED
}
