/*
 * Rating button handler for the demo activity. It reads a URI from a string resource through the
 * application context and starts a VIEW intent for it from the activity.
 */
package app.billing.iab2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.vending.billing.activity.DemoJammerActivityInAppBilling;

public final class RateMarketListener implements View.OnClickListener {
    public final DemoJammerActivityInAppBilling activity;

    public RateMarketListener(final DemoJammerActivityInAppBilling activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        final Activity activity = this.activity;
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(activity.getApplicationContext().getString(R.string.commons_dialog_demo_iab_billing_rate_market)));
        activity.startActivity(intent);
    }
}
