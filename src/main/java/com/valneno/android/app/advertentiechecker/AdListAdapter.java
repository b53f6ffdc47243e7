/*
 * List-row variant of AdAdapter that changes only the inflated row layout; binding, sorting, icons
 * and click handling all come from the base class.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.Activity;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.SortOrder;

import java.util.Comparator;
import java.util.List;

/**
 * Shows the ads as list rows.
 */
public class AdListAdapter extends AdAdapter {

    public AdListAdapter(Activity activity, List<Ad> items) {
        super(activity, items);
    }

    public AdListAdapter(Activity activity, List<Ad> items, Comparator<Ad> comparator, SortOrder sortOrder) {
        super(activity, items, comparator, sortOrder);
    }

    /**
     * Called by onCreateViewHolder for every new row, so each row uses this layout.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.row_ad_list;
    }
}
