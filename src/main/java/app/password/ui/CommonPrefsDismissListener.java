/*
 * When a dialog is dismissed, clears the owning preferences screen's progressDialog field. It does
 * not check which dialog was dismissed, so any attached dialog clears it.
 */
package app.password.ui;

import android.content.DialogInterface;

import com.milerio.android.activity.CommonPreferences;

public final class CommonPrefsDismissListener implements DialogInterface.OnDismissListener {

    public final CommonPreferences preferences;

    /**
     * Create the listener.
     *
     * @param preferences the owner preferences.
     */
    public CommonPrefsDismissListener(CommonPreferences preferences) {
        super();

        this.preferences = preferences;
    }

    @Override
    public final void onDismiss(DialogInterface src) {
        preferences.progressDialog = null;
    }

}
