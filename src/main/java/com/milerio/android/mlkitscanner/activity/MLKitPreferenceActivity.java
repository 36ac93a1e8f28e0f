/*
 * Shows a SettingsFragment in the settings container of the preferences layout, with an action-bar
 * up arrow that behaves like back.
 */
package com.milerio.android.mlkitscanner.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.mlkit.scanner.ui.demo.SettingsFragment;

import com.milerio.android.barcodekbd.demo.R;

public class MLKitPreferenceActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_preferences);
        SettingsFragment settings = new SettingsFragment();
        // replace puts this new fragment in the container each time onCreate runs, removing any
        // fragment already there.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.settings, settings).commit();
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }
}
