package app.permission;

public class PermissionItem {

    public PermissionType permission;
    public int grantResult;
    public boolean showAgain;
    public boolean required;

    public PermissionItem(PermissionType permission, boolean required) {

        this.permission = permission;
        // -1 equals PackageManager.PERMISSION_DENIED until a real check runs.
        this.grantResult = -1;
        // New items count as requestable.
        this.showAgain = true;
        this.required = required;
    }
}
