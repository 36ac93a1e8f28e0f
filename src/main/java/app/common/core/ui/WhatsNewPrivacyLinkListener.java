/*
 * Click listener that resolves the privacy policy URL string resource through the given activity
 * and opens it with a view intent. It does so only when some installed activity can handle that
 * intent.
 */
package app.common.core.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.milerio.android.activity.WhatsNewActivity;
import com.milerio.android.barcodekbd.demo.R;

/**
 * Opens the page behind the what's-new link in a browser.
 */
public class WhatsNewPrivacyLinkListener implements View.OnClickListener {

    public final WhatsNewActivity activity;

    public WhatsNewPrivacyLinkListener(WhatsNewActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.commons_privacy_policy_url)));
        // Without a handler, startActivity would throw, so in that case the click does nothing.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

}
