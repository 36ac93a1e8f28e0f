package app.barcode.scanner;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.resolver.ActivityQueryTask;
import app.resolver.ResolvedActivity;

/**
 * Makes the query produce IntentScanner items, which ScannerRegistry.onResult casts its results to.
 */
public class IntentScannerFactory extends ActivityQueryTask
{
  @Override
  public ResolvedActivity createItem(PackageManager packageManager, ResolveInfo resolveInfo, String key)
  {
    return new IntentScanner(packageManager, resolveInfo, key);
  }
}
