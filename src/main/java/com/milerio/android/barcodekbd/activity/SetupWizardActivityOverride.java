/*
 * Setup wizard that points the settings and wizard class hooks at this package's overrides and
 * puts the IME settings behind a password. invokeSettingsOfThisIme creates the BASE64
 * PasswordHasher on first use. When a non-empty value is stored under the hasher's prefKey, it
 * opens SettingsPasswordActivity in ENTER_PASSWORD mode; otherwise it opens settings as the base
 * class does.
 */
package com.milerio.android.barcodekbd.activity;

import android.content.Intent;
import android.text.TextUtils;

import app.identity.EncodingType;
import app.identity.PasswordHasher;
import app.password.ui.PasswordAction;

import com.android.inputmethod.latin.setup.SetupWizardActivity;
import com.milerio.android.activity.SettingsPasswordActivity;

public class SetupWizardActivityOverride extends SetupWizardActivity {
    /**
     * Stays null until the first call of invokeSettingsOfThisIme.
     */
    public PasswordHasher encryptedPrefs = null;

    @Override
    public Class getClassSettingsActivity() {
        return SettingsActivityOverride.class;
    }

    @Override
    public Class getClassSetupWizardActivity() {
        return SetupWizardActivityOverride.class;
    }

    @Override
    public void invokeSettingsOfThisIme() {
        if (encryptedPrefs == null)
            encryptedPrefs = PasswordHasher.getInstance(this, EncodingType.BASE64);

        if (!TextUtils.isEmpty(encryptedPrefs.prefs.getString(encryptedPrefs.prefKey, ""))) {
            final Intent intent = new Intent(this, SettingsPasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(SettingsPasswordActivity.modeKey, PasswordAction.ENTER_PASSWORD);
            startActivity(intent);
        } else
            super.invokeSettingsOfThisIme();
    }
}
