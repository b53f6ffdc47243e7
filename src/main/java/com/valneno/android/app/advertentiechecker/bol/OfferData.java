/*
 * Groups a product's offers as they come in the product search's answer.
 */
package com.valneno.android.app.advertentiechecker.bol;

import java.util.List;

public class OfferData {

    private List<Offer> offers;

    public List<Offer> getOffers() {
        return offers;
    }
}
