/*
 * A WebView that, on inflation, reads an asset path from its BannerWebView styled attributes,
 * turns on wide viewport and JavaScript, and loads that file from the app's assets.
 */
package com.valneno.android.app.advertentiechecker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BannerWebView extends WebView {

    public BannerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes must be read first, because applySettings builds the asset URL from
        // assetPath.
        readAttributes(context, attrs);
        applySettings();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerWebView, 0, 0);

        if (typedArray != null) assetPath = typedArray.getString(0);
        // Recycling hands the TypedArray back for reuse, and it is not read afterwards.
        if (typedArray != null) typedArray.recycle();
    }

    private void applySettings() {
        getSettings().setUseWideViewPort(true);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setJavaScriptEnabled(true);
        loadUrl("file:///android_asset/" + assetPath);
    }

    private String assetPath = null;
}
