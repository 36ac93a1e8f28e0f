/*
 * Keeps one process-wide permission manager that decides when to show the missing-permissions
 * dialog. createInstance stores the first instance and links it to the static PermissionHandler.
 * checkPermissions counts calls and opens the dialog once the counter reaches its limit. Listeners
 * route their actions through the handler, which needs its manager link to act.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import app.logging.Logger;

import com.milerio.android.permission.AskPermissionsActivity;
import com.milerio.android.permission.AskPermissionsDialog;

import java.util.EnumSet;

/**
 * Wrapper for PermissionGUI
 */
public class AskPermissionManager
{
	// This one is a singleton and uses many static vars...
	public AskPermissionManager(Context context, int max, Class activityClass)
	{
		super();
		// Keeps the application context so the long-lived singleton holds no activity; a null
		// context stays null.
		this.context = context != null ? context.getApplicationContext() : null;
		this.counter = new RequestCounter(max);
		this.activityClass = activityClass;
	}
	
	public static AskPermissionManager getInstance(Context context, int elapseMax)
	{
		return createInstance(context,elapseMax,null);
	}
	
	/**
	 * Only the first call builds the instance. Later calls ignore their arguments and only restore
	 * the handler link, which message 1000 clears.
	 */
	public static AskPermissionManager createInstance(Context context, int elapseMax, Class activityClass)
	{
		AskPermissionManager local = instance;
		if (local == null)
		{
			AskPermissionManager.log.logVerbose("-- AskPermissionManager:create");
			
			instance = local = new AskPermissionManager(context,elapseMax,activityClass);
			local.handler.manager = local;
		}
		
		log.logVerbose("-- AskPermissionManager:getInstance");
		
		if (local.handler.manager == null)
		{
			local.handler.manager = local;
		}
		
		return local;
	}
	
	/**
	 * Asks the handler to open the given successor activity.
	 * @param permissionsActivity
	 */
	public static void openSuccessorActivity(Class permissionsActivity)
	{
		Message m;
		if (permissionsActivity != null)
		{
			// The handler starts the activity only when obj is a Class; with no class it just
			// resets the counter and drops its manager link.
			m = handler.obtainMessage(1000, permissionsActivity);
		}
		else
		{
			m = handler.obtainMessage(1000);
		}
		
		handler.sendMessage(m);
	}
	
	/**
	 * Returns true if the permissions dialog was opened.
	 */
	public final boolean checkPermissions(boolean required, boolean optional, EnumSet limit, boolean showAlways, boolean reset)
	{
		EnumSet missingInStore;

		missingInStore = PermissionUtils.findMissingPermissions(this.context, required, optional, limit, showAlways);
		
		log.logVerbose("-- checkPermissions - missingPermissions=%s ",missingInStore);
	
		if (!missingInStore.isEmpty())
		{
			log.logVerbose("-- checkPermissions - current=%d max=%d ",this.counter.count,this.counter.max);
			
			// The counter starts at max, so the first check opens the dialog, which resets the
			// count to 0. With max 3, the next three checks return false (count 1, 2, 3) and the
			// fourth opens the dialog again. Setting reset skips the wait.
			if (reset || this.counter.count >= this.counter.max)
			{
				openPermissionsDialog(this.context, missingInStore);
				return true;
			}
			else
			{
				this.counter.count++;
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * IF the Extras are not null they will be applied to the intent.
	 */
	public void openPermissionsActivity(Context context, Bundle extras)
	{
		AskPermissionManager.log.logVerbose("-- openPermissionsActivity - Extras: %s",extras);
		
		Intent intent = new Intent(context, AskPermissionsActivity.class);
		// NEW_TASK is required when an activity is started from the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		if (extras!=null)
		{
			intent.putExtras(extras);
		}
		
		context.startActivity(intent);
	}
	
	public void openPermissionsDialog(Context context, EnumSet missingPermissions)
	{
		AskPermissionManager.log.logVerbose("-- openPermissionsDialog");
		
		resetCounter();		
		
		Intent intent = new Intent(context,AskPermissionsDialog.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(AskPermissionsDialog.EXTRA_MISSING_PERMISSIONS, missingPermissions);
		context.startActivity(intent);
	}
	
	public void resetCounter()
	{
		this.counter.count = 0;
	}
	
	public static AskPermissionManager instance;
	
	public static PermissionHandler handler = new PermissionHandler();
	
	public static Logger log = PermissionUtils.log;
	
	public RequestCounter counter;
	
	public Context context;
	
	public Class activityClass;

}
