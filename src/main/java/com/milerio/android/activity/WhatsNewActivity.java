/*
 * Shows a what's-new page in a WebView and keeps the OK button disabled until both the
 * terms-of-service and privacy-policy check boxes are checked. Each box starts checked and locked
 * when the value stored in default SharedPreferences equals the current URL resource, so a changed
 * URL asks for acceptance again. Listeners on both boxes and on OK receive this activity, and
 * updateOkButton recomputes the button state from the two boxes.
 */
package com.milerio.android.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import app.password.ui.WhatsNewAcceptListener;
import app.password.ui.WhatsNewCheckedListener;
import app.password.ui.WhatsNewCheckedListener2;
import app.common.core.ui.WhatsNewPrivacyLinkListener;
import app.common.core.ui.WhatsNewTosLinkListener;

import com.milerio.android.barcodekbd.demo.R;

public class WhatsNewActivity extends AppCompatActivity
{
    public static final int DEFAULT_FLAG;

    static
    {
        DEFAULT_FLAG = 0;
    }

    // view to display
    public Button okButton;

    public CheckBox tosCheckBox;
    public CheckBox privacyCheckBox;

    /**
     * Enables the OK button only if both check boxes are checked.
     */
    public final void updateOkButton()
    {
        boolean tosAccepted = tosCheckBox.isChecked();
        boolean privacyAccepted = privacyCheckBox.isChecked();
        // Both checked gives enabled; one unchecked gives disabled.
        okButton.setEnabled(tosAccepted && privacyAccepted);
    }

    /**
     * @see Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.commons_activity_whats_new);

        // whats new
        WebView wvWhatsNew = (WebView) findViewById(R.id.wn_webView);

        // do not paint any background
        wvWhatsNew.setBackgroundColor(Color.TRANSPARENT);

        // load whats new page
        String whatsNewFile = getString(R.string.commons_whats_new_file_location);
        // The page location comes from a string resource and is loaded as a URL, with a
        // transparent background.
        wvWhatsNew.loadUrl(whatsNewFile);

        okButton = (Button) findViewById(R.id.wn_btnOk);

        tosCheckBox = (CheckBox) findViewById(R.id.wn_cbTos);
        privacyCheckBox = (CheckBox) findViewById(R.id.wn_cbPrivacy);

        // Set tos
        SharedPreferences sharedPreferences = PreferenceManager
            .getDefaultSharedPreferences(this);
        // getString falls back to the given default when the key is missing, so equals is never
        // called on null.
        String acceptedVersion = sharedPreferences.getString("tos_version", "");
        boolean alreadyAccepted = acceptedVersion.equals(getString(R.string.commons_terms_of_service_url));
        tosCheckBox.setChecked(alreadyAccepted);
        // An accepted box is disabled so acceptance cannot be withdrawn on this screen.
        tosCheckBox.setEnabled(!alreadyAccepted);
        tosCheckBox.setOnCheckedChangeListener(new WhatsNewCheckedListener(this));

        // Set privacy
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        acceptedVersion = sharedPreferences.getString("privacy_policy_version", "");
        alreadyAccepted = acceptedVersion.equals(getString(R.string.commons_privacy_policy_url));
        privacyCheckBox.setChecked(alreadyAccepted);
        privacyCheckBox.setEnabled(!alreadyAccepted);
        privacyCheckBox.setOnCheckedChangeListener(new WhatsNewCheckedListener2(this));

        // Setup listeners
        findViewById(R.id.wn_tvTos).setOnClickListener(new WhatsNewTosLinkListener(this));
        findViewById(R.id.wn_tvPrivacy).setOnClickListener(
            new WhatsNewPrivacyLinkListener(this));

        // ok button
        okButton.setOnClickListener(new WhatsNewAcceptListener(this));

        // Runs once after setup so OK already matches the pre-checked boxes; when both were
        // accepted before, OK starts enabled.
        updateOkButton();
    }
}
