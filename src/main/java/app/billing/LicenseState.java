/*
 * Takes a snapshot of a license for storage on the billing session. The constructor maps the
 * License's type code to a source and copies its text and expiration. computeStatus then turns
 * these and the activation state into a LicenseStatus. The three-argument constructor leaves
 * status unset, so callers such as IabEnvironment assign it from computeStatus right after
 * construction.
 */
package app.billing;

import android.text.TextUtils;

import app.license.validation.LicenseInfo;
import app.license2.License;

/**
 * State of a license, derived from its license data and activation state.
 */
public class LicenseState
{
  //==================================================================================================================
  // construction/destruction

  public LicenseState() {
    activationCode = null;
    activationState = null;

    expiration = -1;
    status = LicenseStatus.NotInit;

    licenseText = null;
    licenseData = null;
    source = LicenseSource.NotInit;
  }

  //------------------------------------------------------------------------------------------------------------------
  public LicenseState(License data, ActivationState activation, String activationCode)
  {
    // Type 70 maps to LicenseFile, 65 to ActivationFile and 77 to Manual; any other code, such as
    // LicenseRecord's 66, keeps NotInit.
    LicenseSource src = LicenseSource.NotInit;
    if (data == null)
    {
      licenseText = null;
      expiration = -1;
    }
    else
    {
      switch (data.getType())
      {
        case 70:
          src = LicenseSource.LicenseFile;
          break;

        case 65:
          src = LicenseSource.ActivationFile;
          break;

        case 77:
          src = LicenseSource.Manual;
          break;
      }

      // Throws ClassCastException if get returns anything other than a String.
      licenseText = (String) data.get();
      expiration = data.getStatus();
    }

    licenseData = data;

    source = src;
    activationState = activation;
    this.activationCode = activationCode;

    valid = false;
  }

  //------------------------------------------------------------------------------------------------------------------
  public LicenseState(LicenseState obj)
  {
    // Copies references, so the copy shares licenseData and activationState with the original.
    licenseData = obj.licenseData;

    source = obj.source;
    licenseText = obj.licenseText;
    expiration = obj.expiration;

    activationState = obj.activationState;
    activationCode = obj.activationCode;

    valid = obj.valid;
    status = obj.status;
  }


  //==================================================================================================================
  // implementation

  public final LicenseStatus computeStatus()
  {
    if (valid)
    {
      return LicenseStatus.Validating;
    }

    // activationState is dereferenced only when the license data or text is missing, and in that
    // case it must be non-null.
    if (!((licenseData != null) && !TextUtils.isEmpty(licenseText)) && !TextUtils.isEmpty(activationState.activationCode))
    {
      // Activation code without license data
      if (activationState.connection.ordinal() == 1)
      {
        return LicenseStatus.CannotValidate;
      }

      return LicenseStatus.Invalid;
    }

    // Branches on LicenseState (validation) ordinals, so its declaration order must stay fixed.
    switch (LicenseInfo.stateFor(expiration).ordinal())
    {
    case 1:
      return LicenseStatus.Validating;

    case 2:
      // Nearly expired, if the license expires within 30 days
      boolean nearExpiring = LicenseInfo.stateFor(expiration - 2592000000L) == app.license.validation.LicenseState.EXPIRED;
      if (nearExpiring)
      {
        return LicenseStatus.NearlyExpired;
      }

      return LicenseStatus.Valid;

    case 3:
      return LicenseStatus.Expired;

    // Ordinal 0 and any ordinal above 3 count as Invalid.
    default:
      return LicenseStatus.Invalid;
    }
  }


  //==================================================================================================================
  // data

  public License licenseData;
  public LicenseSource source;

  public String licenseText;
  public long expiration;

  public ActivationState activationState;
  public String activationCode;

  public boolean valid;
  public LicenseStatus status;
}
