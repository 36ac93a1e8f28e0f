/*
 * Origin of license data recorded by LicenseState, mapped from license type codes.
 */
package app.billing;

public enum LicenseSource
{
  NotInit,
  LicenseFile,
  ActivationFile,
  Manual
}
