/*
 * Executes permission-manager requests on the main thread, keyed by message code: 1000 opens a
 * successor activity, 1001 the permission activity, and 1002 the app's settings page. Messages
 * that arrive while no manager is linked are ignored.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

/**
 * Handler on the main looper that performs the
 * actions requested for the permission manager.
 */
public class PermissionHandler extends Handler
{
	public AskPermissionManager manager = null;
	
	public PermissionHandler()
	{
		// Bound to the main Looper, so messages may be sent from any thread.
		super(Looper.getMainLooper());
	}
	
	@Override //Handler
	public void handleMessage(Message m)
	{
		AskPermissionManager.log.logVerbose("-- handleMessage: m_manager=%s",this.manager);
		
		if (this.manager != null)
		{
			AskPermissionManager.log.logVerbose("-- HANDLER: ID=%d (arg1=%d, arg2=%d, obj=%s)",m.what,m.arg1,m.arg2,m.obj);
			switch (m.what)
			{
			case 1000:
				manager.resetCounter();
				
				if (m.obj instanceof Class)
				{
					Class successor = (Class) m.obj;
					Context context = this.manager.context;
					if (successor != null)
					{
						AskPermissionManager.log.logVerbose("-- openSuccessorActivity");
						Intent intent = new Intent(context, successor);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				}
				
				// Unlinks the manager after a successor start, so later messages do nothing until
				// createInstance links it again.
				this.manager.handler.manager = null;
				break;
				
			case 1002:
			{
				Context context = this.manager.context;
				AskPermissionManager.log.logVerbose("-- openAppSystemSettings");
				// Builds a package URI from this app's package name, which the details-settings
				// screen uses to pick the app.
				Uri uri = Uri.fromParts("package", context.getPackageName(), null);
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// NEW_TASK is needed because the manager holds the application context, not an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(uri);
				context.startActivity(intent);
				break;
			}
				
			case 1001:		
				this.manager.openPermissionsActivity(this.manager.context,null);
				break;
			default:
				AskPermissionManager.log.logNotice("-- Internal Error: Unhandled broadcast action ID: %d",m.what);
				break;			
			}; // Switch
		} // if having a manager
	}
}
