package app.billing;

/**
 * All fields start null and args is ignored; key is not set here. expiration is boxed so it can be
 * absent.
 */
public class ActivationInfo
{
  //==================================================================================================================
  // construction/destruction

  public ActivationInfo(LicenseArgs args)
  {
    deviceId = null;
    licenseeId = null;
    expiration = null;
    productName = null;

    hash = null;
  }


  //==================================================================================================================
  // data

  public String deviceId;
  public String licenseeId;
  public Long expiration;
  public String productName;

  public String key;
  public String hash;
}
