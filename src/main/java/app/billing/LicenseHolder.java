/*
 * Pairs activation info with activation state for a LicenseLoader; both start null and are filled
 * in by its users.
 */
package app.billing;

public class LicenseHolder
{
  //==================================================================================================================
  // construction/destruction

  public LicenseHolder()
  {
    activationInfo = null;
    activationState = null;
  }


  //==================================================================================================================
  // data

  public ActivationInfo activationInfo;
  public ActivationState activationState;
}
