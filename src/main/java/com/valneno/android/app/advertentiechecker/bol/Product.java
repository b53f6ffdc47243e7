/*
 * One product from the product search's JSON answer, read through SearchResults' products list. It
 * carries an id, a title, its images, the offer data with prices, and its links.
 */
package com.valneno.android.app.advertentiechecker.bol;

import java.util.List;

public class Product {

    private String id;
    private String title;
    private List<MediaEntry> images;
    private OfferData offerData;
    private List<UrlEntry> urls;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<MediaEntry> getImages() {
        return images;
    }

    public OfferData getOfferData() {
        return offerData;
    }

    public List<UrlEntry> getUrls() {
        return urls;
    }
}
