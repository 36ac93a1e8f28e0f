/*
 * Server reply for an accepted request, carrying product id, info and key.
 */
package app.license.moas;

public interface SuccessResponse extends MoasResponse
{
    String getProductId ();
    String getInfo ();

    String getLicenseKey ();
}
