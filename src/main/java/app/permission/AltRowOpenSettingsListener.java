package app.permission;

import android.view.View;

/**
 * Opens the app's system settings for a permission
 * that should not be requested again.
 */
public final class AltRowOpenSettingsListener implements View.OnClickListener
{
	public static final AltRowOpenSettingsListener INSTANCE = new AltRowOpenSettingsListener();
	
	@Override
	public final void onClick(View v)
	{
		// The same 1002 message as for granted rows; the handler opens app settings.
		AskPermissionManager
				.handler
				.sendEmptyMessage(1002);
	}
}
