/*
 * An item that can build an Intent that launches it and give a key that identifies it.
 */
package app.resolver;

import android.content.Context;
import android.content.Intent;

public interface IntentItem {

    Intent createIntent(Context context);

    String getKey();
    
}
