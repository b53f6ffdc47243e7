/*
 * A WebView subclass whose only addition is the layout-inflation constructor taking a context and
 * attributes.
 */
package com.valneno.android.app.advertentiechecker;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdWebView extends WebView {

    public AdWebView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
}
