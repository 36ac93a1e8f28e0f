/*
 * Opens the in-app billing list when its preference is clicked, but only while a network
 * connection is reported; otherwise it shows a short toast and opens nothing. It returns true
 * either way, so the click always counts as handled.
 */
package app.scan.ui;

import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

import app.license.AppUtils;

import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.vending.billing.activity.IabListActivity;

public class StoreOpenListener implements Preference.OnPreferenceClickListener {

    public final MainSettingsFragment owner;

    public StoreOpenListener(MainSettingsFragment main) {
        owner = main;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (AppUtils.isNetworkConnected(owner.getActivity())) {
            // Simply open the iab dialog if the network is connected:
            Intent intent = new Intent(owner.getActivity(), IabListActivity.class);
            // The new-task flag starts the billing list in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            owner.startActivity(intent);
        } else {
            // Inform user if he has no network connected
            Toast.makeText(owner.getActivity(), R.string.commons_error_no_internet, Toast.LENGTH_SHORT).show();
        }

        return true;
    }
}
