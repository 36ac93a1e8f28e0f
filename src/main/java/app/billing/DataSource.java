/*
 * Origin of loaded license data; LicenseLoader maps each value to a type code.
 */
package app.billing;

public enum DataSource
{
  NoData,
  LicenseFile,
  ActivationFile,
  ActivationDirect,
  ActivationCache;
}
