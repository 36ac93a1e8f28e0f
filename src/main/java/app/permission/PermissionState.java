package app.permission;

/**
 * Possible states for an app permission,
 */
public enum PermissionState
{
	/**
	 * Returned when no flag is stored for the permission.
	 */
	PENDING,
	SET,
	;

}
