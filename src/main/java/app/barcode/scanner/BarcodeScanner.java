/*
 * Describes a selectable scanner by lookup key, display name, optional launch intent and
 * self-configuration flag.
 */
package app.barcode.scanner;

import android.content.Context;
import android.content.Intent;

import app.resolver.IntentItem;

public interface BarcodeScanner extends IntentItem
{
  @Override
  String getKey();

  String getName();

  Intent createIntent2(Context context);

  boolean isSelfConfigured();
}
