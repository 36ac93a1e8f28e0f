/*
 * Asks the package manager for activities that handle an intent action on a new thread and hands
 * the exported ones to a ResultListener. newInstance creates the task or a subclass by reflection
 * and wires in the context and listener. start stores the action and spawns the thread that runs
 * run. Subclasses can override createItem to change how each match is represented.
 */
package app.resolver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.logging.LogManager;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class ActivityQueryTask implements Runnable {

    public static Logger LOG = LogManager.getLogger("EXAMPLE " + ActivityQueryTask.class.getSimpleName());

    public Context context = null;

    public ResultListener listener = null;

    public String action = null;

    public static ActivityQueryTask newInstance(Class<? extends ActivityQueryTask> taskClass, Context context, ResultListener loadListener) {
        ActivityQueryTask task = null;
        
        try {
            // Needs an accessible no-argument constructor; on failure a warning is logged and null
            // is returned.
            task = taskClass.newInstance();
            // Keeps the application context so the task does not hold on to an activity.
            task.context = context.getApplicationContext();
            task.listener = loadListener;
            task.action = null;
            
        } catch (InstantiationException e) {
            LOG.logWarning("Internal Error: Class %s cannot be instantiated", e, taskClass.getCanonicalName());
            
        } catch (IllegalAccessException e) {
            LOG.logWarning("Internal Error: Class %s is not accessible", e, taskClass.getCanonicalName());
        }
        return task;
    }

    /**
     * Create ResolvedActivity for given action and resolveInfo. Subclasses may override this method in order to
     * generate an alternative representation of the result list.
     */
    public ResolvedActivity createItem(PackageManager manager, ResolveInfo info, String action) {
        return (new ResolvedActivity(manager, info, action));
    }

    public void start(String action, boolean joinThread) {
        this.action = action;

        // Each start spawns a new thread and earlier threads keep running, so several queries can
        // deliver results.
        Thread t = new Thread(this, this.getClass().getCanonicalName());
        t.start();
        if( joinThread) {
            try {
                // If the query takes longer than 1000 ms, start returns before the result has
                // arrived.
                t.join(1000);
            } catch (InterruptedException e) {
                LOG.logFatal("Loader Thread interrupted.", e);
            }
        }
    }

    @Override
    public void run() {
        // Reads the field once so the query and each created item use the same action, even if
        // start changes the field meanwhile.
        String action = this.action;
        PackageManager pm = this.context.getPackageManager();
        // GET_RESOLVED_FILTER makes each ResolveInfo include the intent filter that matched.
        List<ResolveInfo> list = pm.queryIntentActivities(new Intent(action), PackageManager.GET_RESOLVED_FILTER);
        List result = new ArrayList(list.size());
        for(int i = 0; i < list.size(); i++) {
            // Keeps only exported activities, because other apps' activities can be started by
            // this app only when exported.
            if(list.get(i).activityInfo.exported) {
                result.add(createItem(pm, list.get(i), action));
            }
        }
        ResultListener listener = this.listener;
        if(listener != null) {
            // The listener is called on this worker thread, not on the main thread.
            listener.onResult(result);
        }
    }
}
