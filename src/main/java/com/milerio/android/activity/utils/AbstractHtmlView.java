package com.milerio.android.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import app.password.widget.LinkWebViewClient;
import app.logging.LogManager;
import app.logging.Logger;

import com.milerio.android.TApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Generic template to create views capable of displaying HTML content from
 * assets.
 */
public abstract class AbstractHtmlView
    extends Activity
    implements View.OnClickListener
{

    public static Logger log = LogManager.getLogger("HTML Viewer");

    public String baseUrl;

    public String assetDir;

    public WebView webView;

    public int layoutRes;

    public int webViewId;

    public String pageName;

    public String encodingName;

    /**
     * Initialize a new HTML viewer. A default file name of index.html is used if
     * none is provided.
     */
    public AbstractHtmlView(int layoutResId, int webViewId, String htmlName, String jsName)
    {
        this.layoutRes = layoutResId;

        this.webViewId = webViewId;

        // Assume an index page if none is specified.
        this.pageName = htmlName != null ? htmlName : "index.html";

        this.encodingName = "UTF-8";
    }

    /**
     * Creates and returns the WebViewClient, used for handling displays and
     * clicks.<br>
     *
     * @return a new instance of the web view client
     */
    public LinkWebViewClient createWebViewClient()
    {
        // Subclasses may override this to supply their own client.
        return new LinkWebViewClient( this);
    }

    /**
     * Filter to transform the content loaded from HTML file into the actual
     * displayed value.
     */
    public String transformPage(String htmlContent)
    {
        return htmlContent;
    }

    /**
     * Hook called after the content has been loaded.
     */
    public abstract void onContentLoaded();

    /**
     * Button finder
     */
    public Button findButton(int id)
    {
        // Throws if the id is not in the layout. The button reports clicks to this activity's
        // onClick.
        Button button = (Button) findViewById( id);

        if ( button == null) {
            throw new NullPointerException(String.format("Internal Error: Cannot find button with id %d", id));
        }

        button.setOnClickListener(this);
        return button;
    }

    /**
     * Optional hook to be executed after a page has been loaded.
     *
     * @see #onContentLoaded()
     */
    public void onAfterLoad()
    {
    }

    /**
     * @see Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);

        // A requested page replaces pageName before the folder is chosen, so the folder is
        // probed with the requested page.
        Intent intent = this.getIntent();

        if ( intent != null) {
            String requestedPage  = intent.getStringExtra("requested_page_key");
            if ( requestedPage != null && requestedPage.length() > 0) {
                pageName = requestedPage;
            }
        }

        Context context = null;

        // Determine the asset directory containing the page, preferring the
        // localized one; the base URL is created only once.
        if ( baseUrl == null) {

            context = this.getBaseContext();

            String dir = "html/";

            // find the file and set location base
            for ( String prefix: new ArrayList<String>()
            {
                {
                    add(String.format("html-%s/", TApplication.getLocaleSuffix()));
                    add("html/");
                    add("html-en/");
                }
            })
            {
                String assetLocation = prefix + pageName;

                try
                {
                    // Opening and closing only tests whether the asset exists.
                    context.getAssets().open(assetLocation).close();
                    dir = prefix;
                    break;
                }
                catch ( IOException e)
                {
                    // Test next asset location.
                    continue;
                }
            }
            assetDir = dir;
            baseUrl = new StringBuilder("file:///android_asset/")
                .append(assetDir)
                .toString();
        }

        setContentView( layoutRes);

        webView = (WebView) findViewById( webViewId);

        LinkWebViewClient webClient = createWebViewClient();

        // assign the WebViewClient to the webview
        webView.setWebViewClient( webClient);

        // read asset into String
        String assetLocation = assetDir+pageName;
        String assetContent;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream is = null;

        try
        {

            // read page
            is = getAssets().open(assetLocation);

            byte[] b = new byte[1024];

            while (true)
            {

                // read returns -1 at end of stream, which ends the loop; a 0-byte read just
                // repeats it.
                int n = is.read( b);

                if ( n > 0) {
                    baos.write(b, 0, n);
                }

                if ( n < 0) {
                    break;
                }
            }

            assetContent = baos.toString(encodingName);

        }
        catch ( IOException e)
        {
            // On a read error the null content still goes through transformPage and into the
            // WebView.
            Log.e("HTML Viewer", "Cannot read asset " + assetLocation, e);
            assetContent = null;
        }
        finally
        {
            // Close errors are ignored; the content has already been decoded.
            try
            {
                if ( is != null) {
                    is.close();
                }
                baos.close();
            }
            catch ( IOException e)
            {
                // nop
            }
        }

        // NOTE: filter content before loading
        assetContent = transformPage( assetContent);

        // load into WebView
        webView.loadDataWithBaseURL(baseUrl, assetContent, "text/html",
            encodingName, null);

        // allows the subclasses to execute whatever code depending on the
        // loading of data without having to override onCreate.
        onContentLoaded();

        // allows the subclasses to execute whatever code after the loading of
        // the data
        onAfterLoad();
    }

    /**
     * @see Activity#onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first walks the WebView history; only with no history left does the activity handle
        // it.
        if ( (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {

            // its important to call the WebView to go back, otherwise we would
            // destroy the whole activity
            webView.goBack();

            // return true for we already handled the event
            return true;
        }
        return super.onKeyDown( keyCode, event);
    }

    /**
     * Saves the state of the WebView if a page is open.
     *
     * @see Activity#onSaveInstanceState(Bundle)
     */
    @Override
    public void onSaveInstanceState( Bundle outState)
    {
        super.onSaveInstanceState( outState);

        // monitor if we have left a viewstate on the view
        String url = webView.getUrl();

        // WebView state is saved only once a URL is loaded, and the flag records that it was
        // saved.
        if ( url != null && url.length() > 0) {
            webView.saveState( outState);
            outState.putBoolean( "state_webview_open", true);
        }
    }
}
