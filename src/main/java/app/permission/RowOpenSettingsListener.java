/*
 * Stateless click handler for granted rows: it posts message 1002, which the permission handler
 * turns into opening this app's settings.
 */
package app.permission;

import android.view.View;

/**
 * Opens the app's system settings
 */
public final class RowOpenSettingsListener implements View.OnClickListener
{
	public static final RowOpenSettingsListener INSTANCE = new RowOpenSettingsListener();
	
	@Override
	public final void onClick(View v)
	{
		AskPermissionManager
				.handler
				.sendEmptyMessage(1002);
	}
}
