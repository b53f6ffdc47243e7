/*
 * A carrier with no logic of its own. The caller that loads a page sets every value, including
 * whether another page follows.
 */
package com.valneno.android.app.advertentiechecker.model;

import com.valneno.android.app.advertentiechecker.util.SearchDefaults;

import java.util.List;

/**
 * One page of search results together with the paging state used to ask for the next page.
 */
public class AdSearchResult {

    private List<Ad> ads;
    /**
     * A result that was never given a page number points at SearchDefaults.firstPage rather than
     * at 0.
     */
    private int page = SearchDefaults.firstPage;
    private int pageSize;
    /**
     * Defaults to false, so paging stops unless the loader says more ads exist.
     */
    private boolean hasMore;

    public List<Ad> getAds() {
        return ads;
    }

    public void setAds(List<Ad> ads) {
        this.ads = ads;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
