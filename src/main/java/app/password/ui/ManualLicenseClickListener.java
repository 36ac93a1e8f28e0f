/*
 * Responds to a dialog button by starting the ManualLicense activity from the owning preferences
 * screen, with the progressStarted extra set to false.
 */
package app.password.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.activity.ManualLicense;

public class ManualLicenseClickListener implements DialogInterface.OnClickListener {

    public final CommonPreferences preferences;

    /**
     * Create the listener.
     *
     * @param preferences the owner preferences.
     * @param autoStart   not used.
     */
    public ManualLicenseClickListener(CommonPreferences preferences, boolean autoStart) {
        super();

        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Class<?> klass = ManualLicense.class;
        Intent intent = new Intent(preferences, klass);
        intent.putExtra("progressStarted", false);
        // The result comes back to the preferences activity's onActivityResult tagged with request
        // code 1.
        preferences.startActivityForResult(intent, 1);
    }

}
