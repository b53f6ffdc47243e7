/*
 * The direction a sort runs in, or NONE.
 */
package com.valneno.android.app.advertentiechecker.model;

public enum SortOrder {
    ASCENDING,
    DESCENDING,
    NONE
}
