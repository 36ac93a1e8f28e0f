/*
 * Wraps an activity found by an intent query as a scanner whose display name is namePrefix
 * followed by the resolved label.
 */
package app.barcode.scanner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.resolver.ResolvedActivity;

public class IntentScanner extends ResolvedActivity implements BarcodeScanner
{
  public String namePrefix = "";

  public IntentScanner(PackageManager manager, ResolveInfo resolveInfo, String key)
  {
    super(manager, resolveInfo, key);
  }

  @Override
  public String getName()
  {
    return this.namePrefix + this.label;
  }

  @Override
  public Intent createIntent2(Context context)
  {
    // A null intent makes ScannerLaunchListener skip launching and updateEnabled disable the
    // preference.
    return null;
  }

  @Override
  public boolean isSelfConfigured()
  {
    // False marks this scanner as external in ScannerPreferences, which then disables camera
    // options.
    return false;
  }
}
