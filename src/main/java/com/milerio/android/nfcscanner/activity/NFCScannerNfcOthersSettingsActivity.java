/*
 * Shows the preference screen for the non-NfcV tag kinds in the settings_activity layout, with an
 * up arrow in the action bar that finishes like back.
 */
package com.milerio.android.nfcscanner.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.nfc.prefs.NfcOthersPreferenceFragment;

import com.milerio.android.barcodekbd.demo.R;

/**
 * Activity for NFC preferences
 */
public class NFCScannerNfcOthersSettingsActivity extends AppCompatActivity {

    // up navigation behaves like the back button
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning true reports the up navigation as handled.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace leaves a single fragment in the container, including after the activity is
        // re-created.
        fragmentTransaction.replace(R.id.settings, new NfcOthersPreferenceFragment());
        fragmentTransaction.commit();
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() may return null, so it is checked before use.
        if (actionBar != null) {
            // Shows the up arrow, which leads to onSupportNavigateUp.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
