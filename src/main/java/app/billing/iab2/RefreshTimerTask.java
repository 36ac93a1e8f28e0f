/*
 * Timer task whose run happens on the timer's thread. Each run posts the activity's
 * refreshRunnable to the UI thread, because views may only be updated there.
 */
package app.billing.iab2;

import com.milerio.android.vending.billing.activity.IabListActivity_Base;

import java.util.TimerTask;

public class RefreshTimerTask extends TimerTask {
    public final IabListActivity_Base activity;

    public RefreshTimerTask(final IabListActivity_Base activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(this.activity.refreshRunnable);
    }
}
