package app.permission;

import android.view.View;

import com.milerio.android.permission.AskPermissionsDialog;

/**
 * Continues to the permissions activity and closes the dialog
 */
public final class DialogDismissListener implements View.OnClickListener
{
	public DialogDismissListener(AskPermissionsDialog dialog)
	{
		m_dialog  = dialog;
	}
	
	@Override //Listener
	public final void onClick(View v)
	{
		// Just relay
		AskPermissionManager.handler.sendEmptyMessage(1001);
		
		// Posting is asynchronous, so finishing here does not cancel the activity launch.
		m_dialog.finish();
	}
	
	public final AskPermissionsDialog m_dialog;
}
