/*
 * Dialog button handler that posts a request for the manager's successor activity and then
 * finishes the dialog; with a null activityClass, the handler only resets the counter and unlinks
 * its manager.
 */
package app.permission;

import android.view.View;

import com.milerio.android.permission.AskPermissionsDialog;

/**
 * Continues to the successor activity and closes the dialog
 */
public final class DialogOpenSettingsListener implements View.OnClickListener
{
	public DialogOpenSettingsListener(AskPermissionsDialog dialog)
	{
		m_dialog = dialog;
	}
	
	@Override
	public final void onClick(View view)
	{
		AskPermissionManager.openSuccessorActivity(m_dialog.permissionManager.activityClass);
		
		m_dialog.finish();		
	}
	
	public final AskPermissionsDialog m_dialog;
}
