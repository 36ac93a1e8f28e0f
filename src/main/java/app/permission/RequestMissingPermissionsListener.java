package app.permission;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.milerio.android.permission.AskPermissionsActivity;

import java.util.ArrayList;

/**
 * Asks for the missing permissions.
 * The activity has not been opened with a specific set.
 */
public final class RequestMissingPermissionsListener implements View.OnClickListener
{
	public RequestMissingPermissionsListener(AskPermissionsActivity activity)
	{
		m_activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{		
		ArrayList missing = new ArrayList();
		// Relies on the grantResult and showAgain values set earlier, e.g. by
		// findMissingPermissions.
		for (PermissionItem item : PermissionUtils.getPermissions())
		{
			// denied permissions that may still be requested
			if (item.grantResult == PackageManager.PERMISSION_DENIED && item.showAgain)
			{
				missing.add(item.permission.permissionName);
			}
		}
		
		// Skip the request when nothing is missing.
		if (!missing.isEmpty())
		{
			// Same request code 999900 as the per-row request, so one result handler covers both.
			ActivityCompat.requestPermissions(m_activity, (String[]) missing.toArray(new String[0]), 999900);
		}
	}

	public final AskPermissionsActivity m_activity;

}
