/*
 * Drives the demo activity's progress. Each tick adds one to model.elapsedTicks and redraws the
 * view. The finish marks the model finished and fills the progress bar.
 */
package app.billing.iab2;

import android.os.CountDownTimer;

import com.milerio.android.vending.billing.activity.DemoJammerActivityInAppBilling;

public class BillingCountDownTimer extends CountDownTimer {
    public final DemoJammerActivityInAppBilling activity;

    /**
     * n is the total duration and n2 the tick interval, both in milliseconds, as CountDownTimer
     * expects.
     */
    public BillingCountDownTimer(final DemoJammerActivityInAppBilling activity, final long n, final long n2) {
        super(n, n2);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        final IabListModel model = this.activity.model;
        model.finished = true;
        // Jumps to the bar's maximum so the bar ends full even if fewer ticks arrived.
        model.elapsedTicks = this.activity.progressBar.getMax();
        this.activity.updateView(false);
    }

    @Override
    public void onTick(final long n) {
        final IabListModel model = this.activity.model;
        ++model.elapsedTicks;
        this.activity.updateView(false);
    }
}
