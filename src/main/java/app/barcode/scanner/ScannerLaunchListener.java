/*
 * Starts the currently selected scanner's intent when a preference is clicked, and reports the
 * click as handled only if an intent was produced.
 */
package app.barcode.scanner;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

public class ScannerLaunchListener implements Preference.OnPreferenceClickListener
{
  public final ScannerPreferences owner;
  public final Context context;

  public ScannerLaunchListener(ScannerPreferences owner, Context context)
  {
    this.owner = owner;
    this.context = context;
  }

  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    BarcodeScanner scanner = this.owner.getScanner();
    Intent intent = scanner.createIntent2(this.context);
    if (intent != null)
      this.context.startActivity(intent);
    // Returning false leaves the click to the preference's default handling.
    return intent != null;
  }
}
