package app.password.ui;

import android.webkit.WebView;

import app.password.widget.LinkWebViewClient;

import com.milerio.android.activity.AbstractHelpActivity;

/**
 * Updates the title and the back button of the help activity when a page is loaded.
 */
public final class HelpWebViewClient extends LinkWebViewClient {

    public final AbstractHelpActivity activity;

    /**
     * Create the new instance for the given activity.
     *
     * @param activity the owner activity.
     * @param empty    not used.
     */
    public HelpWebViewClient(AbstractHelpActivity activity, EmptyHolder empty) {
        super(activity);

        this.activity = activity;
    }

    /**
     * Page has been loaded, set the Title.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // The title follows the loaded page. Back is enabled only when the WebView has history to
        // return to.
        activity.setTitle(view.getTitle());

        final boolean canGoBack = view.canGoBack();
        activity.backButton.setEnabled(canGoBack);
    }
}
