/*
 * Holds one offer's price, read from the product search's JSON answer.
 */
package com.valneno.android.app.advertentiechecker.bol;

public class Offer {

    /**
     * In euros, e.g. 12.5.
     */
    private double price;

    public double getPrice() {
        return price;
    }
}
