/*
 * Replaces the inherited setup screen: onCreate runs only the base creation through onCreateSuper,
 * starts SetupWizardActivityOverride with clear-top and new-task flags, then finishes itself
 * unless it is already finishing.
 */
package com.milerio.android.barcodekbd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.android.inputmethod.latin.setup.SetupActivity;

public class SetupActivityOverride extends SetupActivity {

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        Intent intent = new Intent();
        intent.setClass(this, SetupWizardActivityOverride.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        if (!isFinishing()) {
            finish();
        }
    }
}
