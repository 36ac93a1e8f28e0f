/*
 * Hosts the OCR settings screen. onCreate inflates the settings layout, places a new
 * OcrPreferenceFragment in its container and shows the action-bar up arrow, and
 * onSupportNavigateUp turns a press on that arrow into back navigation.
 */
package com.milerio.android.mlkitocrscanner.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ocr.result.OcrPreferenceFragment;

import com.milerio.android.barcodekbd.demo.R;

public class OCRSettingsActivity extends AppCompatActivity {

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ocr_settings);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// savedInstanceState is not checked, so each creation, including after a rotation, puts in
		// a fresh fragment.
		transaction.replace(R.id.settings, new OcrPreferenceFragment());
		transaction.commit();

		ActionBar mActionBar = getSupportActionBar();
		if(mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
