/*
 * Connection state and activation code of a license activation, both read by
 * LicenseState.computeStatus.
 */
package app.billing;

public class ActivationState
{
  //==================================================================================================================
  // construction/destruction

  public ActivationState()
  {
    this(null);
  }

  public ActivationState(LicenseArgs args)
  {
    // Starting at NoConnection keeps connection non-null, which computeStatus relies on when it
    // reads the connection's ordinal.
    this.connection = ConnectionState.NoConnection;
    this.activationCode = null;
  }


  //==================================================================================================================
  // data

  public ConnectionState connection;
  public String activationCode;
}
