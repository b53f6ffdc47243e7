package com.valneno.android.app.advertentiechecker.mp;

/**
 * The price of a listing in cents; -1 or 0 when the price type stands in for an amount.
 */
public class PriceInfo {

    private long priceCents;
    private String priceType;

    public long getPriceCents() {
        return priceCents;
    }

    public String getPriceType() {
        return priceType;
    }

}
