package com.valneno.android.app.advertentiechecker.bol;

/**
 * One of a product's links.
 */
public class UrlEntry {

    private String value;

    public String getValue() {
        return value;
    }
}
