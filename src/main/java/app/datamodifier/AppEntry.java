/*
 * Wraps one installed application's ApplicationInfo. The label is loaded once through the
 * PackageManager in the constructor, while getIcon loads the icon again on each call. compareTo
 * sorts by that label with case-sensitive String ordering, and it throws ClassCastException when
 * compared with anything other than an AppEntry.
 */
package app.datamodifier;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class AppEntry implements AppItem, Comparable {
    public ApplicationInfo appInfo;
    public String label;

    public AppEntry(@NonNull ApplicationInfo applicationInfo, PackageManager packageManager, Placeholder p) {
        this.appInfo = applicationInfo;
        this.label = applicationInfo.loadLabel(packageManager).toString();
    }

    @Override
    @NonNull
    public Drawable getIcon(Context context) {
        return this.appInfo.loadIcon(context.getPackageManager());
    }

    public String getName() {
        return this.label;
    }

    public String getPackageName() {
        return this.appInfo.packageName;
    }

    public int compareTo(@NonNull Object obj) {
        return this.label.compareTo(((AppEntry) obj).label);
    }
}
