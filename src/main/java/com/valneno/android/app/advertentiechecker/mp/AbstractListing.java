package com.valneno.android.app.advertentiechecker.mp;

import java.util.Date;
import java.util.List;

/**
 * The fields of a listing record in the search API's answer.
 */
public abstract class AbstractListing {

    private String itemId;
    private String title;
    private String description;
    // A path relative to the site root.
    private String vipUrl;
    // Without a scheme, e.g. "//host/image.jpg".
    private List<String> imageUrls;
    private Location location;
    private PriceInfo priceInfo;
    private Date date;

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getVipUrl() {
        return vipUrl;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public Location getLocation() {
        return location;
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public Date getDate() {
        return date;
    }

}
