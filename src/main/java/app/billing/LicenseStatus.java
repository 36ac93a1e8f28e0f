/*
 * Result of LicenseState.computeStatus; NearlyExpired triggers a toast in IabEnvironment.
 */
package app.billing;

public enum LicenseStatus
{
  NotInit,
  CannotValidate,
  Validating,
  Invalid,
  NearlyExpired,
  Expired,
  Valid;
}
