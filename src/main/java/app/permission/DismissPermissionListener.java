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
		// When opened from preferences, just close; otherwise start the successor activity first.
		if (!m_activity.openedFromPreferences)
		{
			AskPermissionManager.openSuccessorActivity(m_activity.permissionManager.activityClass);
		}
		
		// Finished in both cases.
		m_activity.finish();		
	}
	
	public final AskPermissionsActivity m_activity;
}
