/*
 * Drives the settings-password dialog: onShow attaches this object to the dialog's buttons, and
 * onClick checks the activity's password fields and decides whether to close. In mode 0 the
 * positive button saves a new password, encoded by PasswordHasher, under the settings key, and the
 * neutral button clears it. In mode 1 the positive button compares the encoded input with the
 * stored value. Each successful action broadcasts a PasswordEvent, then dismisses the dialog and
 * finishes the activity.
 */
package app.password.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.identity.PasswordHasher;

import com.milerio.android.activity.SettingsPasswordActivity;
import com.milerio.android.barcodekbd.demo.R;

/**
 * The Settings Password Listener to handle dialogs events.
 */
public class SettingsPasswordDialogListener implements DialogInterface.OnShowListener, View.OnClickListener {

    // The owner activity
    public final SettingsPasswordActivity activity;

    // Instance of the action
    public PasswordAction mode;


    /**
     * The password dialog event listener.
     *
     * @param activity the owner activity.
     * @param mode     the action mode.
     */
    public SettingsPasswordDialogListener(SettingsPasswordActivity activity, PasswordAction mode) {
        super();

        this.activity = activity;
        // The mode's ordinal picks the branch in onClick: 0 sets or removes the password, and 1
        // verifies it. Any other ordinal does nothing and leaves the dialog open.
        this.mode = mode;
    }


    ////// //////////////
    // OnClickListener //
    ////////////////////

    @Override
    public void onClick(View view) {
        // Gets the buttons
        final Button okButton = activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final Button noButton = activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        final Button neutralButton = activity.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

        // Gets the index of the button source
        int index = 0;
        // Buttons are matched by reference. A view that is none of the three leaves index at 0,
        // which no case below handles, so the click does nothing.
        if (okButton == view) {
            index = DialogInterface.BUTTON_POSITIVE;
        } else if (noButton == view) {
            index = DialogInterface.BUTTON_NEGATIVE;
        } else if (neutralButton == view) {
            index = DialogInterface.BUTTON_NEUTRAL;
        }


        boolean exit = false;
        String pwd;

        // /////////////////////////////////
        // Interact with user (on)show //
        // /////////////////////////////////

        switch (mode.ordinal()) {
            // Change or remove the password
            case 0:
                // Both errors start hidden, so each positive click shows at most the one error
                // found this time.
                int errorEmpty = View.GONE;
                int errorDifferent = View.GONE;

                switch (index) {
                    // Removal writes an empty string under the key instead of deleting it.
                    // getInstance keeps the first instance it creates, so its encoding argument
                    // only counts on the first call.
                    case DialogInterface.BUTTON_NEUTRAL:
                        // Remove the password
                        final PasswordHasher hasher = PasswordHasher.getInstance(activity, SettingsPasswordActivity.encoding);
                        hasher.prefs.putObject(hasher.prefKey, "");

                        // Shows the result
                        Toast.makeText(activity, R.string.commons_pwdDialog_toast_protectionSuspended, Toast.LENGTH_LONG).show();
                        SettingsPasswordActivity.broadcast(activity, PasswordEvent.PASSWORD_CLEARED);
                        exit = true;
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        exit = true;
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        // Verify contents
                        pwd = activity.newPwdEdit.getText().toString();
                        String confirm = activity.confirmPwdEdit.getText().toString();

                        // An empty new password is reported before a mismatch, so an empty entry
                        // with a filled confirmation shows only the empty error.
                        if (pwd == null || pwd.isEmpty()) {
                            // Empty
                            errorEmpty = View.VISIBLE;

                        } else if (!pwd.equals(confirm)) {
                            // Differents
                            errorDifferent = View.VISIBLE;

                        } else {
                            // Save password
                            PasswordHasher setter = PasswordHasher.getInstance(activity, SettingsPasswordActivity.encoding);
                            // Only the encoded form is stored, so verification must encode its
                            // input with the same encoding for the comparison to match.
                            final String encoded = setter.encode(pwd);
                            if (TextUtils.isEmpty(encoded)) {
                                setter.prefs.putObject(setter.prefKey, "");

                            } else {
                                setter.prefs.putObject(setter.prefKey, encoded);
                            }

                            // Shows the result and update state
                            Toast.makeText(activity, R.string.commons_pwdDialog_toast_settingsProtected, Toast.LENGTH_LONG).show();
                            SettingsPasswordActivity.broadcast(activity, PasswordEvent.PASSWORD_CHANGED);
                            exit = true;
                        }
                        break;
                }

                // Update visibility of errors
                activity.emptyPwdView.setVisibility(errorEmpty);
                activity.differentPwdView.setVisibility(errorDifferent);
                break;

            // Verify the password
            case 1:
                switch (index) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Cancel ..
                        exit = true;
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        pwd = activity.pwdEdit.getText().toString();
                        final PasswordHasher hasher = PasswordHasher.getInstance(activity, SettingsPasswordActivity.encoding);
                        String encoded = hasher.encode(pwd);
                        // A missing key reads as an empty string, the same as a removed password.
                        String stored = hasher.prefs.getString(hasher.prefKey, "");

                        // Verify their contents
                        final boolean different = (TextUtils.isEmpty(encoded)) ? !TextUtils.isEmpty(stored) : !encoded.equals(stored);
                        // Example: nothing typed and nothing stored counts as equal and passes.
                        // Typing abc under NONE compares abc with the stored string.
                        if (different) {
                            // On a wrong password the dialog stays open so the user can try again.
                            activity.invalidPwdView.setVisibility(View.VISIBLE);

                        } else {
                            SettingsPasswordActivity.broadcast(activity, PasswordEvent.PASSWORD_CORRECT);
                            activity.invalidPwdView.setVisibility(View.GONE);
                            exit = true;
                        }
                        break;
                }
                break;
        }

        // Close dialog ?
        if (exit) {
            // The field is cleared after dismissing, so onShow ignores this dialog if it fires
            // again.
            activity.dialog.dismiss();
            activity.dialog = null;

            // End activity required
            activity.finish();
        }
    }

    ///////// ////////////
    // OnShowListener //
    /////////////////////

    @Override
    public void onShow(DialogInterface dialog) {
        // Only the activity's current dialog gets wired; a call from any other dialog is ignored.
        if (dialog != activity.dialog) {
            return;
        }

        // Gets the buttons
        final Button okButton = activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final Button noButton = activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        final Button neutralButton = activity.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

        // //////////////////////////////////
        // Interact with user (ok button) //
        // //////////////////////////////////

        okButton.setOnClickListener(this);
        // Listening on the buttons directly replaces the dialog's own handlers, which dismiss on
        // every press. This lets a failed check keep the dialog open.
        noButton.setOnClickListener(this);

        // For delete action the listen is needed too
        if (neutralButton != null) {
            // getButton returns null when the dialog has no neutral button, as in dialogs without
            // removal.
            neutralButton.setOnClickListener(this);
        }
    }
}
