/*
 * Reports whether a permission has been marked in the preferences. getState reads a boolean stored
 * under a fixed prefix plus the permission name, and answers SET when it is true and PENDING when
 * it is false or absent.
 */
package app.permission;

import android.content.Context;

import app.logging.Logger;
import app.preference.PreferenceStore;

/**
 * Permission state store backed by the preferences.<br>
 */
public class PermissionStateStore
{
	public static PermissionStateStore instance;

	static
	{
		Logger log = PermissionUtils.log;
	}

	public PermissionStateStore(Context context)
	{
		super();

		preferences = new PreferenceStore(context, true);
	}

	public PermissionState getState(PermissionType permissionType)
	{
		PermissionState result = PermissionState.PENDING;
		if (preferences.getBoolean(kKeyHasBeenRequested + permissionType.permissionName, false))
		{
			result = PermissionState.SET;
		}
		return result;
	}

	/**
	 * Changing this prefix orphans values already stored under the old keys.
	 */
	private static final String kKeyHasBeenRequested = "has_been_set_";

		
	public PreferenceStore preferences;
}
