/*
 * The product search's JSON answer that SearchApiExecutor reads; it lists the products.
 */
package com.valneno.android.app.advertentiechecker.bol;

import java.util.List;

public class SearchResults {

    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
