package com.valneno.android.app.advertentiechecker.model;

/**
 * NONE shows every criteria; RESULTS only those with stored results.
 */
public enum FilterMode {
    NONE,
    RESULTS
}
