/*
 * Finishes the owning settings-password activity whenever a dialog it is attached to is dismissed,
 * however the dismissal happened.
 */
package app.password.ui;

import android.content.DialogInterface;

import com.milerio.android.activity.SettingsPasswordActivity;

public final class PasswordDismissListener implements DialogInterface.OnDismissListener {

    public final SettingsPasswordActivity activity;


    public PasswordDismissListener(SettingsPasswordActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.finish();
    }

}
