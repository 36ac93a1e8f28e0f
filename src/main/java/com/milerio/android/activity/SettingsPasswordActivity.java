/*
 * Hosts a password dialog inside an activity that hides itself, so only the dialog is seen.
 * onCreate reads a PasswordAction from the launching intent under modeKey and picks a layout. The
 * change-password layout gets change, clear and cancel buttons; the enter-password layout gets
 * unlock and cancel. bindViews caches the edit and message views and hides the three messages,
 * then restoreState refills the edit fields from the keys onSaveInstanceState writes, so typed
 * text survives recreation. The show and dismiss listeners receive this activity and can reach the
 * views and the dialog through its public fields.
 */
package com.milerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.identity.AppConfig;
import app.identity.EncodingType;
import app.license.AppUtils;
import app.password.ui.PasswordAction;
import app.password.ui.PasswordDismissListener;
import app.password.ui.PasswordEvent;
import app.password.ui.SettingsPasswordDialogListener;

import com.milerio.android.barcodekbd.demo.R;

/**
 * Invisible helper activity that shows a dialog to enter or to change the
 * settings password.
 */
public class SettingsPasswordActivity extends Activity {

    /**
     * The action string is built by AppUtils.formatName from the PasswordEvent class and the
     * constant's name, so a receiver must register for that same formatted name; delivery stays
     * inside the app through LocalBroadcastManager.
     */
    public static void broadcast(SettingsPasswordActivity activity, PasswordEvent event) {
        LocalBroadcastManager
            .getInstance(activity)
            .sendBroadcast(new Intent(AppUtils.formatName(PasswordEvent.class, event.name())));
    }

    /**
     * Key under which a caller puts a serializable PasswordAction into the launching intent;
     * onCreate reads it back with getSerializable.
     */
    public static final String modeKey = AppUtils.formatName(SettingsPasswordActivity.class, "MODE");

    public static final EncodingType encoding = EncodingType.BASE64;

    public TextView invalidPwdView;

    public EditText pwdEdit;

    public TextView differentPwdView;

    public TextView emptyPwdView;

    public EditText newPwdEdit;

    public EditText confirmPwdEdit;

    /**
     * Created in onCreate together with dismissListener, so both stay null until then.
     */
    public SettingsPasswordDialogListener showListener = null;

    public AppConfig titleProvider = AppConfig.getInstance();

    /**
     * Built in onCreate only for CHANGE_PASSWORD and ENTER_PASSWORD; any other mode leaves it
     * null.
     */
    public AlertDialog dialog = null;

    public DialogInterface.OnDismissListener dismissListener = null;

    /**
     * Looks every view up in the inflated parent, so an id absent from the chosen layout leaves
     * its field null. That is why each message view and each edit field is null-checked here and
     * in the save and restore methods. Must run before restoreState, which writes into the fields
     * set here.
     */
    public final void bindViews(View parent) {

        // Texts
        invalidPwdView = (TextView) parent.findViewById(R.id.commons_pwdDialog_txtInvalidPwd);
        if ( invalidPwdView != null) {
            invalidPwdView.setVisibility(View.GONE);
        }

        emptyPwdView = (TextView) parent.findViewById(R.id.commons_pwdDialog_txtEmptyPwd);
        if ( emptyPwdView != null) {
            emptyPwdView.setVisibility(View.GONE);
        }

        differentPwdView = (TextView) parent.findViewById(R.id.commons_pwdDialog_txtDifferentPwd);
        if ( differentPwdView != null) {
            differentPwdView.setVisibility( View.GONE);
        }

        pwdEdit = (EditText) parent.findViewById(R.id.commons_pwdDialog_edPwd);
        newPwdEdit = (EditText) parent.findViewById(R.id.commons_pwdDialog_edNewPwd);
        confirmPwdEdit = (EditText) parent.findViewById(R.id.commons_pwdDialog_edConfirmPwd);
    }

    public final void restoreState(Bundle savedInstanceState) {

        // Null on a first launch, so the edit fields keep their inflated contents.
        if ( savedInstanceState != null) {

            if ( pwdEdit != null) {
                pwdEdit.setText(savedInstanceState.getString("PWD"));
            }

            if ( newPwdEdit != null) {
                newPwdEdit.setText(savedInstanceState.getString("PWD_NEW"));
            }

            if ( confirmPwdEdit != null) {
                confirmPwdEdit.setText(savedInstanceState.getString("PWD_CONFIRM"));
            }
        }
    }

    /**
     * @see Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        View dialogLayout;
        AlertDialog.Builder builder;
        Bundle extras;

        super.onCreate(savedInstanceState);

        // This Activity shows no UI of its own, it only hosts the password
        // dialog. Therefore we need to make this Activity invisible.

        setVisible( false);

        // With no extras at all the default ENTER_PASSWORD mode stays in force.
        extras = getIntent().getExtras();

        // Execution mode of activity to instantiate.
        PasswordAction mode = PasswordAction.ENTER_PASSWORD;
        if ( extras != null) {
            // Extras that lack modeKey make getSerializable return null, which the check below
            // turns into an exception.
            mode = (PasswordAction) extras.getSerializable( modeKey);
        }

        // Fails fast instead of building a dialog with no mode.
        if ( mode == null) {
            throw new IllegalArgumentException("Internal Error: Illegal or missing argument for parameter MODE");
        }


        // The listeners need the reference to this activity.
        showListener = new SettingsPasswordDialogListener(this, mode );
        dismissListener = new PasswordDismissListener(this);

        // Only the two handled modes build and show a dialog; the default branch leaves the hidden
        // activity with nothing on screen.
        switch (mode)
        {
        case CHANGE_PASSWORD:

            dialogLayout = getLayoutInflater().inflate(R.layout.commons_dialog_change_password, null);

            // Collect views that we need to handle; we need them later
            // for events handling.
            this.bindViews(dialogLayout);

            // Runs after bindViews so the saved text lands in the newly bound fields.
            this.restoreState( savedInstanceState);

            builder = new AlertDialog.Builder(this);
            builder.setView( dialogLayout);

            // set the title from the config we have.
            builder.setTitle( titleProvider.versionName);

            // A null handler attaches no click code here; the dialog still uses its built-in
            // button handling.
            builder.setPositiveButton(R.string.commons_pwdDialog_btChangePassword, null);

            builder.setNeutralButton(R.string.commons_pwdDialog_btClearPassword, null);

            builder.setNegativeButton(android.R.string.cancel, null);

            dialog = builder.create();
            // Both listeners are set before show() so the show listener runs on the first display.
            dialog.setOnShowListener(showListener);
            dialog.setOnDismissListener(dismissListener);
            dialog.show();

            break;

        case ENTER_PASSWORD:

            dialogLayout = getLayoutInflater().inflate(R.layout.commons_dialog_enter_password, null);

            // Collect views that we need to handle; we need them later
            // for events handling
            this.bindViews(dialogLayout);

            this.restoreState( savedInstanceState);

            builder = new AlertDialog.Builder(this);
            builder.setView( dialogLayout);
            builder.setTitle(titleProvider.versionName);
            builder.setPositiveButton(R.string.commons_pwdDialog_btUnlockSettings, null);
            builder.setNegativeButton(android.R.string.cancel, null);

            dialog = builder.create();
            dialog.setOnShowListener(showListener);
            dialog.setOnDismissListener(dismissListener);
            dialog.show();

            break;
        default:
            break;
        }
    }

    /**
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Writes the same three keys that restoreState reads, skipping any field the current
        // layout does not have.
        super.onSaveInstanceState(savedInstanceState);

        if ( pwdEdit != null) {
            savedInstanceState.putString("PWD", pwdEdit.getText().toString());
        }

        if ( newPwdEdit != null) {
            savedInstanceState.putString( "PWD_NEW", newPwdEdit.getText().toString());
        }

        if ( confirmPwdEdit != null) {
            savedInstanceState.putString("PWD_CONFIRM",confirmPwdEdit.getText().toString());
        }
    }
}
