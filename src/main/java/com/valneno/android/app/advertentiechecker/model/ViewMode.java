package com.valneno.android.app.advertentiechecker.model;

/**
 * How an ad list shows its ads: as rows or as a grid.
 */
public enum ViewMode {
    LIST,
    GRID
}
