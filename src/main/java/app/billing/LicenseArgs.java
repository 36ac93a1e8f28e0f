/*
 * Empty argument type accepted by several billing constructors.
 */
package app.billing;

public class LicenseArgs
{
}
