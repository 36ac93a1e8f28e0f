package app.billing;

/**
 * All fields start null and args is ignored; licenseKey is not set here. expiration is boxed so it can be
 * absent.
 */
public class ActivationInfo
{
  //==================================================================================================================
  // construction/destruction

  public ActivationInfo()
  {
    this(null);
  }

  public ActivationInfo(LicenseArgs args)
  {
    productId = null;
    licenseeId = null;
    expirationTime = null;
    productName = null;

    hash = null;
  }


  //==================================================================================================================
  // data

  public String productId;
  public String licenseeId;
  public Long expirationTime;
  public String productName;

  public String licenseKey;
  public String hash;

  public String message;
  public String infoText;
}
