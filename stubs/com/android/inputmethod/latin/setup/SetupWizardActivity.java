/*
 * Stand-in for the AOSP keyboard's setup wizard (setup.SetupWizardActivity), which no registry serves:
 * step 1 opens the system's input method settings to enable the keyboard (and comes back once it is
 * enabled), step 2 opens the input method picker, step 3 opens the keyboard's settings.
 */
package com.android.inputmethod.latin.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.settings.SettingsActivity;

/**
 * Step 1 opens the system input method settings and polls every 200 ms on the main thread until an
 * enabled input method belongs to this package, then brings the wizard back to the front. onResume
 * stops that polling and disables step 1 once the keyboard is enabled. Step 2 opens the input
 * method picker, and step 3 opens the class that getClassSettingsActivity returns.
 */
public class SetupWizardActivity extends Activity {

    private static final long POLL_MS = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPollEnabled = new Runnable() {
        @Override
        public void run() {
            if (isThisImeEnabled()) {
                Intent intent = new Intent(SetupWizardActivity.this, getClassSetupWizardActivity());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else {
                mHandler.postDelayed(this, POLL_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.latin_setup_wizard);
        findViewById(R.id.latin_setup_step1).setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            mHandler.postDelayed(mPollEnabled, POLL_MS);
        });
        findViewById(R.id.latin_setup_step2).setOnClickListener(
                v -> ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker());
        findViewById(R.id.latin_setup_step3).setOnClickListener(v -> invokeSettingsOfThisIme());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.removeCallbacks(mPollEnabled);
        findViewById(R.id.latin_setup_step1).setEnabled(!isThisImeEnabled());
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mPollEnabled);
        super.onDestroy();
    }

    public Class getClassSettingsActivity() {
        return SettingsActivity.class;
    }

    public Class getClassSetupWizardActivity() {
        return SetupWizardActivity.class;
    }

    public void invokeSettingsOfThisIme() {
        Intent intent = new Intent();
        intent.setClass(this, getClassSettingsActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private boolean isThisImeEnabled() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (getPackageName().equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
