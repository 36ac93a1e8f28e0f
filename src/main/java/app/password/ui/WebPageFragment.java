package app.password.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.milerio.android.TApplication;

import b.o.b.j;

/**
 * Simple fragment which loads a remote or local HTML page into the WebView.
 */
public class WebPageFragment extends j {

    public static final int DEFAULT_INDEX = 0;

    @Override
    public View N(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = this.h;
        // Missing arguments or a missing "url" key both leave url null.
        String url = (args == null) ? null : args.getString("url");
        WebView wv = new WebView(g());
        wv.loadUrl(url);

        // A null url is logged as the text "null" by string concatenation.
        TApplication.logWarning("Create page " + url);

        return wv;
    }

}
