/*
 * Holds one media url, exposed read-only through getUrl.
 */
package com.valneno.android.app.advertentiechecker.bol;

public class MediaEntry {

    private String url;

    public String getUrl() {
        return url;
    }
}
