/*
 * Mutable state for one permission: its type, whether it is required, the last grant result, and
 * whether it may still be requested; a new item starts denied and requestable.
 */
package app.permission;

import android.content.pm.PackageManager;

public class PermissionItem {

    public PermissionType permission;
    public int grantResult;
    public boolean showAgain;
    public boolean required;

    public PermissionItem(PermissionType permission, boolean required) {

        this.permission = permission;
        // Denied until a real check runs.
        this.grantResult = PackageManager.PERMISSION_DENIED;
        this.showAgain = true;
        this.required = required;
    }
}
