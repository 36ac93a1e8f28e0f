package com.milerio.android.activity;

import android.view.View;

/**
 * Class prints the credits contained on specific html file.
 * 
 */
public class CreditsActivity extends AboutActivity {

	public CreditsActivity() {
		super("credits.html");
	}

	@Override
	public void setupViews() {
		creditsButton.setVisibility(View.GONE);
	}
}
