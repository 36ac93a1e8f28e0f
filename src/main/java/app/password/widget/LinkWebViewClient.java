package app.password.widget;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milerio.android.activity.utils.AbstractHtmlView;

/**
 * Simple web view client opening a browser when a link which is not
 * a "file" link is clicked.
 * 
 * 
 */
public class LinkWebViewClient extends WebViewClient {

    public final AbstractHtmlView host;
    
    /**
     * Constructor.
     * 
     * @param activity
     */
	public LinkWebViewClient(AbstractHtmlView activity) {
        super();
        this.host = activity;
    }

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A case-sensitive prefix test: any URL starting with "file" stays in the WebView, every
		// other one goes to another app.
		if (!url.startsWith("file")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (intent.resolveActivity(host.getPackageManager()) != null) {
				host.startActivity(intent);
			} 
			// Returns true even when no app can open the link, so the WebView never loads it.
			return true;
		}
		return false;
	}
}
