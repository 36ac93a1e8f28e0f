package com.milerio.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.milerio.android.activity.utils.AbstractHtmlView;
import com.milerio.android.barcodekbd.demo.R;

/**
 * Shows the about page from the HTML assets, with a button that opens the credits.
 */
public class AboutActivity extends AbstractHtmlView {

    public Button creditsButton;

    public AboutActivity() {
        this("about.html");
    }

    public AboutActivity(String page) {
        super(R.layout.commons_about_activity, R.id.commons_about_webView, page, null);
    }

    /** Hook run once the page and the button are in place. */
    public void setupViews() {
    }

    @Override
    public void onContentLoaded() {
        creditsButton = findButton(R.id.commons_about_btnCredits);
        setupViews();
    }

    @Override
    public void onClick(View view) {
        if (view == creditsButton) {
            startActivity(new Intent(this, CreditsActivity.class));
        }
    }
}
