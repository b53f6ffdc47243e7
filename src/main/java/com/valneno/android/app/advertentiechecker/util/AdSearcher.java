/*
 * Prepares searches and delegates them. The criteria's category id is resolved into the level-one
 * and level-two ids that SearchUrlBuilder reads, and the fetch then goes to an AdFetcher obtained
 * from PriceSourceFactory. The criteria object is changed in place, so the category step must run
 * before the URL is built. Both public methods keep that order.
 */
package com.valneno.android.app.advertentiechecker.util;

import android.content.Context;

import com.valneno.android.app.advertentiechecker.PriceSourceFactory;
import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.AdSearchResult;
import com.valneno.android.app.advertentiechecker.model.CategoryGroup;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;
import com.valneno.android.app.advertentiechecker.model.SearchQuery;

import java.util.List;

public class AdSearcher {

    private AdFetcher fetcher;

    public AdSearcher(Context context) {
        fetcher = PriceSourceFactory.create(context);
    }

    /**
     * Resolves a non-empty category id. An id that CategoryConfig knows as a group becomes L1. Any
     * other id becomes L2, with its parent group as L1; the parent is 0 when none is found. For
     * example, id 42 inside group 7 gives L1 7 and L2 42. A non-numeric id throws
     * NumberFormatException out of this method.
     */
    private void applyCategory(Context context, SearchCriteria searchCriteria) {
        if (searchCriteria.getCategoryId() != null && searchCriteria.getCategoryId().length() > 0) {
            CategoryConfig categoryConfig = CategoryConfig.getInstance(context);
            int categoryId = Integer.valueOf(searchCriteria.getCategoryId());
            CategoryGroup group = categoryConfig.getGroup(categoryId);
            if (group == null) {
                searchCriteria.setL1CategoryId(categoryConfig.getParentId(categoryId));
                searchCriteria.setL2CategoryId(categoryId);
            } else {
                searchCriteria.setL1CategoryId(categoryId);
            }
        }
    }

    public AdSearchResult fetchPage(Context context, AdSearchResult currentResult, SearchQuery searchQuery, boolean allowTopAds) {
        if (searchQuery instanceof SearchCriteria) {
            SearchCriteria searchCriteria = (SearchCriteria) searchQuery;
            applyCategory(context, searchCriteria);
        }

        return fetcher.fetchPage(currentResult, searchQuery, allowTopAds);
    }

    public List<Ad> fetchListings(Context context, SearchCriteria searchCriteria, int maxResults, boolean allowTopAds) {
        applyCategory(context, searchCriteria);

        return fetcher.fetchListings(searchCriteria, maxResults, allowTopAds);
    }

}
