/*
 * Reload button handler. It warns with a short toast when there is no network connection. It then
 * asks the list activity to reload its items even when offline.
 */
package app.billing.iab2;

import android.view.View;
import android.widget.Toast;

import app.license.AppUtils;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.vending.billing.activity.IabListActivity;

public final class InternetCheckClickListener implements View.OnClickListener {
    public final IabListActivity activity;

    public InternetCheckClickListener(final IabListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        final IabListActivity activity = this.activity;
        if (!AppUtils.isNetworkConnected(activity.getApplicationContext())) {
            // Duration 0 is Toast.LENGTH_SHORT; there is no return here, so the reload below still
            // runs.
            Toast.makeText(activity.getApplicationContext(), R.string.commons_error_no_internet, 0).show();
        }
        activity.reloadItems(true);
    }
}
