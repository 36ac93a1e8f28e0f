package app.permission;

import android.view.View;

import com.milerio.android.permission.AskPermissionsActivity;

/**
 * Continues to the successor activity unless opened from the preferences,
 * then closes the activity
 */
public final class DismissPermissionListener implements View.OnClickListener
{
	public DismissPermissionListener(AskPermissionsActivity activity)
	{
		m_activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		AskPermissionsActivity activity = m_activity;
		
		// When opened from preferences, just close; otherwise start the successor activity first.
		if (!activity.openedFromPreferences)
		{
			AskPermissionManager.openSuccessorActivity(activity.permissionStore.activityClass);
		}
		
		// Finished in both cases.
		activity.finish();		
	}
	
	public final AskPermissionsActivity m_activity;
}
