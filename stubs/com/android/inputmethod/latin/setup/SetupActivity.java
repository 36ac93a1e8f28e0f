/*
 * Stand-in for the AOSP keyboard's launcher activity (setup.SetupActivity), which no registry serves:
 * it forwards to the setup wizard and closes.
 */
package com.android.inputmethod.latin.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SetupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        Intent intent = new Intent();
        intent.setClass(this, SetupWizardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        if (!isFinishing()) {
            finish();
        }
    }

    /** Activity.onCreate alone, for subclasses that replace this class's forwarding. */
    public void onCreateSuper(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
