/*
 * Handles a dialog button by opening a purchase screen. It opens the in-app billing list when the
 * application reports billing as available, and otherwise a view intent on the market address held
 * in a string resource.
 */
package app.password.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.demo.R;
import com.milerio.android.vending.billing.activity.IabListActivity;

/**
 * Listener for buy full version message dialog listener.
 */
public class BuyClickListener implements DialogInterface.OnClickListener {
	public Activity activity;

	/**
	 * Create the listener with given parent activity.
	 * 
	 * @param activity
	 *            parent activity.
	 */
	public BuyClickListener(Activity activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Activity activity = this.activity;

		Intent intent;
		// The cast requires the activity's Application to be a TApplication; any other type throws
		// ClassCastException.
		if (((TApplication) activity.getApplication()).isBillingAvailable()) {
			intent = new Intent(activity, IabListActivity.class);

		} else {
			Uri uri = Uri.parse(activity.getString(R.string.commons_full_version_market));
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}

		activity.startActivity(intent);
	}

}
