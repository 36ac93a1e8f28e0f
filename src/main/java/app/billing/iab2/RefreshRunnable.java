/*
 * Re-renders the billing activity by calling updateView(false); RefreshTimerTask posts it to the
 * UI thread.
 */
package app.billing.iab2;

import com.milerio.android.vending.billing.activity.IabListActivity_Base;

public final class RefreshRunnable implements Runnable {
    public final IabListActivity_Base activity;

    public RefreshRunnable(final IabListActivity_Base activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.updateView(false);
    }
}
