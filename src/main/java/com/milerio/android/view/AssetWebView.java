package com.milerio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.milerio.android.TApplication;

/**
 * WebView implementation to show asset pages. Supports the previous
 * {@link #loadAsset(String, String)} method.
 */
public class AssetWebView extends WebView {
    // ==================================
    // PUBLIC METHODS
    // ==================================

    public AssetWebView(Context context) {
        super(context);
    }

    public AssetWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Callers of this older entry point keep working: the page is loaded as a plain URL built from
     * the help base for the given language.
     */
    public AssetWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Load the page that is stored in the assets, relative to the base URL for the given language.
     */
    @Deprecated
    public void loadAsset(String pathname, String language) {
        // The pathname is appended with no separator, so it must already match the form of the
        // base URL.
        super.loadUrl(TApplication.getHelpUrl(language) + pathname);
    }
}
