package app.password.ui;

import android.content.DialogInterface;

import com.milerio.android.activity.CommonPreferences;

/**
 * This class shows the dialog with id 2 of the preferences on click.
 */
public final class CommonPrefsDialogListener implements
        DialogInterface.OnClickListener {

     public final CommonPreferences preferences;

    /**
     * Create the listener.
     *
     * @param preferences the owner preferences.
     */
    public CommonPrefsDialogListener(CommonPreferences preferences) {
        super();

        this.preferences = preferences;
    }

    @Override
    public final void onClick(DialogInterface src, int which) {
        // Any button of the dialog opens dialog 2 of the preferences; the button index is ignored.
        preferences.showDialog(2);
    }

}
