/*
 * Icon, display name and package name of one application.
 */
package app.datamodifier;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface AppItem {
    Drawable getIcon(Context context);
    String getName();
    String getPackageName();
}
