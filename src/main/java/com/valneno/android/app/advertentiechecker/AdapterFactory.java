/*
 * Picks the adapter class for a view mode: grid mode builds AdGridAdapter and list mode builds
 * AdListAdapter, and createSorted also passes a comparator and sort order to the chosen adapter.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.Activity;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.SortOrder;
import com.valneno.android.app.advertentiechecker.model.ViewMode;

import java.util.Comparator;
import java.util.List;

public class AdapterFactory {
    public static AdAdapter create(ViewMode viewMode, Activity context, List<Ad> ads) {
        AdAdapter adapter = null;
        // A null viewMode throws NullPointerException here, and a mode without a case leaves the
        // returned adapter null.
        switch (viewMode) {
            case GRID:
                adapter = new AdGridAdapter(context, ads);
                break;
            case LIST:
                adapter = new AdListAdapter(context, ads);
                break;
        }
        return adapter;
    }


    public static AdAdapter createSorted(ViewMode viewMode, Activity context, List<Ad> ads,
                                              Comparator<Ad> comparator, SortOrder order) {
        AdAdapter adapter = null;
        // Same mapping as create; the comparator and order are passed on as given.
        switch (viewMode) {
            case GRID:
                adapter = new AdGridAdapter(context, ads,comparator,order);
                break;
            case LIST:
                adapter = new AdListAdapter(context, ads,comparator,order);
                break;
        }
        return adapter;
    }
}
