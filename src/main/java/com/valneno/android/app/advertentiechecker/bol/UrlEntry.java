package com.valneno.android.app.advertentiechecker.bol;

/**
 * One of a product's links; the key names the kind of link, e.g. DESKTOP.
 */
public class UrlEntry {

    private String value;

    public String getValue() {
        return value;
    }
}
