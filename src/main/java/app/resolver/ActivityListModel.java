/*
 * Keeps the list of exported activities that handle one intent action; the list is filled by an
 * ActivityQueryTask on its own thread. load records the action, clears the items and starts the
 * query. onResult is called on the query thread, replaces the items, sets finished and then calls
 * the LoadListener. The object's own lock guards items and finished. A result whose first item
 * carries a different action than the current one is discarded.
 */
package app.resolver;

import android.content.Context;
import android.text.TextUtils;

import app.logging.LogManager;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class ActivityListModel implements ResultListener {

    public static Logger LOG = LogManager.getLogger("EXAMPLE " + ActivityListModel.class.getSimpleName());

    public ActivityQueryTask loader;

    public LoadListener listener;

    public List items = new ArrayList();

    public boolean finished = false;

    public String action;

    public ActivityListModel(Context context, LoadListener listener) {
        super();
        this.listener = listener;
        // The model registers itself as the task's result listener, so results come back through
        // onResult.
        this.loader = ActivityQueryTask.newInstance(ActivityQueryTask.class, context, this);
        // The initial load has a null action, so it only clears state and starts no query.
        load(null, false);
    }

    @Override
    public void onResult(List result) {
        synchronized (this) {
            // A query for an earlier action that ends after a new load is dropped.
            if (!result.isEmpty() && !TextUtils.equals(((ResolvedActivity) result.get(0)).action, action)) {
                return;
            }
            items.clear();
            items.addAll(result);
        }
        synchronized (this) {
            finished = true;
        }
        if(listener != null) {
            listener.onFinished();
        }
    }

    public final void load(String action, boolean joinThread) {
        this.action = action;
        synchronized (this) {
            finished = false;
            items.clear();
        }
        // A null or empty action starts nothing, so finished stays false and the listener is not
        // called.
        if( !TextUtils.isEmpty(this.action)) {
            // With joinThread set, the caller waits at most one second for the query thread.
            loader.start(this.action, joinThread);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("========================================\n");
        sb.append("Action:   ");
        sb.append(this.action);
        sb.append("\n");
        sb.append("Finished: ");
        sb.append(this.finished);
        sb.append("\n");
        sb.append("----------------------------------------\n");
        synchronized (this) {
            // The cast relies on the query task filling items only with ResolvedActivity objects
            // returned by createItem.
            for(ResolvedActivity item : (List<ResolvedActivity>) this.items) {
                sb.append(item);
                sb.append("\n");
            }
        }
        sb.append("========================================\n");
        return(sb.toString());
    }

}
