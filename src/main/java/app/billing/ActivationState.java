package app.billing;

public class ActivationState
{
  //==================================================================================================================
  // construction/destruction

  public ActivationState(LicenseArgs args)
  {
    // Starts with no connection and no code; args is not used.
    this.connectionState = ConnectionState.NoConnection;
    this.code = null;
  }


  //==================================================================================================================
  // data

  public ConnectionState connectionState;
  public String code;
}
