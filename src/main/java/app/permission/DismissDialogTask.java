/*
 * Dismisses the activity's gpsDialog and clears the field; the dialog must be non-null when this
 * runs, or a NullPointerException follows.
 */
package app.permission;

import com.milerio.android.permission.PermissionActivity;

/**
 * Dismisses and releases the activity's dialog.
 */
public final class DismissDialogTask implements Runnable
{
	public DismissDialogTask(PermissionActivity activity)
	{ 
		m_activity = activity;
	}
	
	@Override
	public final void run()
	{
		m_activity.gpsDialog.dismiss();
		m_activity.gpsDialog = null;
	}

	public final PermissionActivity m_activity;
}
