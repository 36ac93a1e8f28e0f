/*
 * Records where a LicenseActivationTask's license data came from, along with a holder, a purchase
 * store, the load time and an error message.
 */
package app.billing;

import android.content.Context;

public class LicenseLoader
{
  //==================================================================================================================
  // construction/destruction

  public LicenseLoader(LicenseActivationTask asapTask, Context context)
  {
    this(asapTask, context, null);
  }

  public LicenseLoader(LicenseActivationTask asapTask, Context context, LicenseArgs args)
  {
    this.owner = asapTask;

    this.dataSource = DataSource.NoData;
    this.holder = new LicenseHolder();
    this.cache = new PurchaseStore(context);
    this.errorMessage = null;
  }


  //==================================================================================================================
  // implementation

  /**
   * Returns the license type code for the given data source
   *
   * @param source Source in LicenseLoader management terms
   * @return license type code
   */
  public final int getSourceCode(DataSource source)
  {
    // Codes 70, 65 and 77 are the type values LicenseState maps to LicenseFile, ActivationFile and
    // Manual; NoData yields 0.
    switch (source)
    {
      case LicenseFile:
        return 70;

      case ActivationFile:
        return 65;

      case ActivationDirect:
        return 77;

      case ActivationCache:
        // A cached activation resolves to the code of the data source stored on the owner's state
        // cache; for example, a cache recorded as LicenseFile yields 70.
        return getSourceCode(owner.state.cache.dataSource);
    }

    // DataSource.NoData
    return 0;
  }


  //==================================================================================================================
  // data

  public final LicenseActivationTask owner;

  public DataSource dataSource;
  public LicenseHolder holder;

  public PurchaseStore cache;
  public long loadedTime;

  public String errorMessage;
}
