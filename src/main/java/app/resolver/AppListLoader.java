/*
 * Creates an ActivityListModel over the given context and sends a local broadcast with a fixed
 * action name each time the model finishes loading, so other components can refresh.
 */
package app.resolver;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.license.AppUtils;
import app.logging.LogManager;
import app.logging.Logger;

public class AppListLoader implements LoadListener {

    private static final Logger LOG = LogManager.getLogger("EXAMPLE " + AppListLoader.class.getSimpleName());

    /**
     * Derived from this class via AppUtils.formatName; receivers must register for this exact
     * string.
     */
    public static final String dataLoadFinishedAction = AppUtils.formatName(AppListLoader.class, "DATA_LOAD_FINISHED");

    public Context appContext;

    public ActivityListModel model;

    public static AppListLoader instance = null;

    public AppListLoader(Context context) {
        super();
        appContext = context.getApplicationContext();
        // The model's constructor runs an initial load with no action, which starts no query and
        // therefore sends no broadcast.
        model = new ActivityListModel(context, this);
    }

    /**
     * Send the data load finished broadcast.
     */
    @Override
    public void onFinished() {
        Intent intent = new Intent(dataLoadFinishedAction);
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
}
