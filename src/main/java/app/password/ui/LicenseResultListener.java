package app.password.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.milerio.android.activity.AbstractLicenseAcquisition;

/**
 * Listener to close after message dismiss of the {@link AbstractLicenseAcquisition}.
 */
public final class LicenseResultListener implements DialogInterface.OnClickListener {

    public final AbstractLicenseAcquisition activity;

    /**
     * Create the new listener for the given {@link AbstractLicenseAcquisition}.
     *
     * @param activity activity who shown the dialog.
     */
    public LicenseResultListener(AbstractLicenseAcquisition activity) {
        super();

        this.activity = activity;
    }

    // //////////////////////////////////
    // DialogInterface.OnClickListener //
    // //////////////////////////////////

    /**
     * Returns the license detail as result and finishes the activity.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final AbstractLicenseAcquisition activity = this.activity;

        Intent result = new Intent();
        // The caller gets the success message under "licenseDetail" with RESULT_OK, whichever
        // button was pressed.
        result.putExtra("licenseDetail", activity.successMessage);
        activity.setResult(Activity.RESULT_OK, result);
        // The result must be set before finish; otherwise it would not reach the caller.
        activity.finish();
    }

}
