/*
 * Bundles the mode and an optional activation key for a LicenseActivationTask.
 * IabEnvironment.validateLicense sends Auto mode with no key.
 */
package app.billing;

public class ActivationRequest
{
  //==================================================================================================================
  // construction/destruction

  public ActivationRequest(ActivationMode mode, String activationKey, LicenseArgs args)
  {
    this.mode = mode;
    this.activationKey = activationKey;
  }


  //==================================================================================================================
  // data

  public ActivationMode mode;
  public String activationKey;
}
