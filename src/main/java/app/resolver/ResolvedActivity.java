/*
 * Snapshot of one resolved activity: package, class, label, icon and the action it was found for,
 * taken from a ResolveInfo at construction. It can rebuild an explicit intent that targets exactly
 * that component with that action.
 */
package app.resolver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class ResolvedActivity implements IntentItem {

    public String packageName;
    public String className;
    public String label;
    public String action;
    public Drawable icon;

    public ResolvedActivity(PackageManager pm, ResolveInfo ri, String action) {
        ActivityInfo activityInfo = ri.activityInfo;
        packageName = activityInfo.packageName;
        className = activityInfo.name;
        // The label and icon are loaded once here, so later changes in the other app are not
        // reflected.
        label = ri.loadLabel(pm).toString();
        this.action = action;
        icon = ri.loadIcon(pm);
    }

    @Override
    public Intent createIntent(Context context) {
        ComponentName componentName = new ComponentName(packageName, className);
        Intent intent = new Intent(action);
        // The explicit component means only this activity can receive the intent, even when other
        // apps handle the same action.
        intent.setComponent(componentName);
        return(intent);
    }

    @Override
    public String getKey() {
        return(packageName + "@" + className);
    }

    public String getName() {
        return(label);
    }

    @Override
    public String toString() {
        return(String.format("Package: %s, Class: %s, Name: %s", packageName, className, label));
    }
}
