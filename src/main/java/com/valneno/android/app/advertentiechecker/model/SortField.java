package com.valneno.android.app.advertentiechecker.model;

/**
 * The value an ad list is sorted on.
 */
public enum SortField {
    DATE,
    PRICE
}
