/*
 * Click handler that closes the demo billing activity it was built with by calling finish on it.
 */
package app.billing.iab2;

import android.view.View;

import com.milerio.android.vending.billing.activity.DemoJammerActivityInAppBilling;

public final class FinishOnClickListener implements View.OnClickListener {
    public final DemoJammerActivityInAppBilling activity;

    public FinishOnClickListener(final DemoJammerActivityInAppBilling activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.finish();
    }
}
