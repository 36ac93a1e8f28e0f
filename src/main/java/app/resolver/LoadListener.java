package app.resolver;

/**
 * May be called on the query thread rather than the main thread.
 */
public interface LoadListener {

    /**
     * Callback method called when the {@link ActivityListModel} finished data loading.
     */
    void onFinished();

}
