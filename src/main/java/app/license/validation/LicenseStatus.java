/*
 * Lists six license statuses, including UNCHECKED and ERROR, in an order of its own.
 */
package app.license.validation;

public enum LicenseStatus {
    VALID,
    VALIDATING,
    EXPIRED,
    MISSING,
    UNCHECKED,
    ERROR
}
