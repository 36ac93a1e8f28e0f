package app.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Yes" of the dialog shown when no file explorer can pick a file to import: opens the store's
 * search for a file explorer app.
 */
public final class ImportActivityListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public ImportActivityListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=file%20explorer")));
        } catch (ActivityNotFoundException e) {
            // no store on the device: nothing more to offer
        }
    }
}
