package com.valneno.android.app.advertentiechecker.model;

import com.valneno.android.app.advertentiechecker.util.NumberUtils;

import java.util.Comparator;

/**
 * Orders ads by price, lowest first. Prices are cents as text; PriceType sentinels (below 100
 * cents) therefore sort before every amount, and an ad without a price counts as 0.
 */
public class PriceComparator implements Comparator<Ad> {

    private double priceOf(Ad ad) {
        return ad.getPrice() == null ? 0 : NumberUtils.parsePrice(ad.getPrice()).doubleValue();
    }

    @Override
    public int compare(Ad ad1, Ad ad2) {
        return Double.compare(priceOf(ad1), priceOf(ad2));
    }
}
