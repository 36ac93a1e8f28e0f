package app.billing.iab2;

import android.content.AsyncTaskLoader;

import app.billing.ItemComparator;

import com.milerio.android.vending.billing.activity.IabListActivity_Base;

import java.util.Collections;
import java.util.List;

/**
 * Loads and sorts the billing list entries in the background for the activity's loader.
 */
public class IabItemsLoader extends AsyncTaskLoader {
    public List items;
    public IabListActivity_Base activity;

    public IabItemsLoader(IabListActivity_Base host) {
        super(host);
        this.activity = host;
    }


    /**
     * After a reset, incoming data is cleared and dropped. Otherwise the old list is cleared once
     * the new one is delivered, so no one may keep using a delivered list after a new delivery.
     */
    final public void setItems(List data) {

        if (isReset()) {
            if (data != null) {
                data.clear();
            }
        } else {
            List oldList = items;
            items = data;

            if (isStarted()) {
                super.deliverResult(data);
            }

            if (oldList != null && oldList != data && oldList.size() > 0) {
                oldList.clear();
            }
        }
    }

    @Override
    final public void deliverResult(Object data) {
        setItems((List) data);
    }

    @Override
    final public List loadInBackground() {
        // getItems builds a new list on each call, so the in-place sort changes no shared list.
        List items = activity.model.getItems();
        Collections.sort(items, new ItemComparator());
        return items;
    }

    @Override
    final public void onCanceled(Object data) {
        List d = (List) data;
        if (d != null && d.size() > 0) {
            d.clear();
        }
    }

    @Override
    final public void onReset() {
        super.onReset();

// Ensure the loader is stopped
        onStopLoading();

        if (items != null && items.size() > 0) {
            items.clear();
        }

        items = null;
    }

    @Override
    final public void onStartLoading() {
        if (items != null) {
// Deliver any previously loaded data immediately.
            setItems(items);
        }

        if (takeContentChanged() || items == null) {
// When the observer detects a change, it should call onContentChanged()
// on the Loader, which will cause the next call to takeContentChanged()
// to return true. If this is ever the case (or if the current data is
// null), we force a new load.
            forceLoad();
        }
    }

    @Override
    final public void onStopLoading() {

// The Loader is in a stopped state, so we should attempt to cancel the
// current load (if there is one).
        cancelLoad();

// Note that we leave the observer as is. Loaders in a stopped state
// should still monitor the data source for changes so that the Loader
// will know to force a new load if it is ever started again.
    }
}
