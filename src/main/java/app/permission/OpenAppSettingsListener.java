/*
 * Shared click handler that posts message 1002 so the permission handler opens this app's system
 * settings page.
 */
package app.permission;

import android.view.View;

/**
 * Opens the app's system settings
 */
public final class OpenAppSettingsListener implements View.OnClickListener
{
	public static final OpenAppSettingsListener INSTANCE = new OpenAppSettingsListener();
	
	@Override
	public final void onClick(View v)
	{
		AskPermissionManager
				.handler
				.sendEmptyMessage(1002);
	}
}
