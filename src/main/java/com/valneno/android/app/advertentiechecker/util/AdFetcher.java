/*
 * Builds search API URLs with SearchUrlBuilder and passes them to ListingParser, which downloads
 * the results and converts them. Each instance creates both helpers for itself. If a URL is
 * malformed, each public method returns null instead of throwing, so callers must check the result
 * for null.
 */
package com.valneno.android.app.advertentiechecker.util;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.AdSearchResult;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;
import com.valneno.android.app.advertentiechecker.model.SearchQuery;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class AdFetcher {

    private SearchUrlBuilder urlBuilder = new SearchUrlBuilder();
    private ListingParser parser = new ListingParser();

    public AdSearchResult fetchPage(AdSearchResult currentResult, SearchQuery searchQuery, boolean allowTopAds) {
        URL url = null;
        try {
            if (searchQuery instanceof SearchCriteria) {
                // Only SearchCriteria queries get a URL, built from the current result's page and
                // page size.
                url = new URL(urlBuilder.buildPageUrl(currentResult, (SearchCriteria) searchQuery));
            }
        } catch (MalformedURLException ex) {
            return null;
        }

        return parser.fetchResult(url, allowTopAds);
    }

    public List<Ad> fetchListings(SearchCriteria searchCriteria, int maxResults, boolean allowTopAds) {
        try {
            URL url = new URL(urlBuilder.buildFirstPageUrl(searchCriteria, maxResults));
            return parser.fetchListings(url, allowTopAds);
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    /**
     * Returns the bid amount text scraped from the ad's page. It gives null when the page shows no
     * bid or the ad URL is malformed.
     */
    public String fetchDescription(Ad ad) {
        try {
            URL url = new URL(ad.getUrl());
            return parser.fetchBidAmount(url);
        } catch (MalformedURLException ex) {
            return null;
        }
    }

}
