package app.billing;

/**
 * Pairs activation info with its activation state; both start null.
 */
public class LicenseHolder
{
  //==================================================================================================================
  // construction/destruction

  public LicenseHolder()
  {
    info = null;
    state = null;
  }


  //==================================================================================================================
  // data

  public ActivationInfo info;
  public ActivationState state;
}
