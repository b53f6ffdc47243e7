package com.valneno.android.app.advertentiechecker.mp;

/**
 * A listing record as found in the listings, topBlock and bottomBlock lists.
 */
public class Listing extends AbstractListing {
}
