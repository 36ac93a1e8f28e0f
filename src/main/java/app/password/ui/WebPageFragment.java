/*
 * Fragment whose view is a new WebView that loads the URL passed under the "url" argument. A
 * warning naming that URL is logged each time the view is created.
 */
package app.password.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.milerio.android.TApplication;

import androidx.fragment.app.Fragment;

/**
 * Simple fragment which loads a remote or local HTML page into the WebView.
 */
public class WebPageFragment extends Fragment {

    public static final int DEFAULT_INDEX = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // If there are no arguments or no "url" key, the URL is null.
        String url = (args == null) ? null : args.getString("url");
        WebView wv = new WebView(getActivity());
        wv.loadUrl(url);

        TApplication.logWarning("Create page " + url);

        return wv;
    }

}
