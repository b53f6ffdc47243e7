package com.valneno.android.app.advertentiechecker.mp;

import java.util.List;

/**
 * The search API's answer: the regular listings and the two blocks of paid listings.
 */
public class AdList {

    private List<Listing> listings;
    private List<Listing> topBlock;
    private List<Listing> bottomBlock;

    public List<Listing> getListings() {
        return listings;
    }

    public List<Listing> getTopBlock() {
        return topBlock;
    }

    public List<Listing> getBottomBlock() {
        return bottomBlock;
    }

}
