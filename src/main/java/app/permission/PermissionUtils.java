/*
 * Holds the shared permission list and finds which entries are denied yet still requestable.
 * findMissingPermissions refreshes grantResult on each tested item, and the adapter and request
 * listeners later read that value.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import app.logging.LogManager;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

public class PermissionUtils {

    public static Logger log = LogManager.getLogger("TEC-IT Permissions");

    public static List<PermissionItem> permissions;

    /**
     * Returns the permission list, creating it if needed.
     */
    public static List<PermissionItem> getPermissions() {
        if (permissions == null)
            permissions = new ArrayList<PermissionItem>();

        return permissions;
    }

    /** returns EnumSet of PermissionType for all permissions not granted, in a requestable state */

    public static EnumSet findMissingPermissions(Context context, boolean testRequired, boolean testOptional, EnumSet permissionTypeEnumSet, boolean reRequestEmpty) {
        boolean permissionIsDeclared;
        PermissionItem item;
        EnumSet result;

        result = EnumSet.noneOf(PermissionType.class);

        for (final Iterator i = getPermissions().iterator(); i.hasNext(); ) {
            item = (PermissionItem) i.next();

            PermissionType type = item.permission;

            // A null limit set counts every type as declared.
            permissionIsDeclared = permissionTypeEnumSet != null ? permissionTypeEnumSet.contains(type) : true;

            boolean testIt = false;

            // Required items are tested when asked for and either declared or reRequestEmpty is
            // set, so reRequestEmpty widens the check beyond the set; optional items must always
            // be declared.
            testIt = testIt || (testRequired && item.required && (reRequestEmpty || permissionIsDeclared));

            testIt = testIt || (testOptional && !item.required && permissionIsDeclared);

            if (testIt) {
                // Untested items keep their previous grantResult. For example, a required denied
                // item with showAgain true lands in the result; with showAgain false it is left
                // out, so nothing asks for it again.
                item.grantResult = context.checkCallingOrSelfPermission(item.permission.permissionName);
                if (item.grantResult == PackageManager.PERMISSION_GRANTED) {
                    log.logVerbose("findMissingPermissions: PERMISSION_GRANTED");
                } else if (item.showAgain) {
                    log.logVerbose("findMissingPermissions: PERMISSION_DENIED, showAgain=" + item.showAgain);
                    result.add(type);
                } else {
                    log.logVerbose("findMissingPermissions: PERMISSION_DENIED, showAgain=" + item.showAgain);
                }
            }
        }
        return result;
    }
}
