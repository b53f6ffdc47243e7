/*
 * Creates search criteria with only the query set. The query is picked uniformly at random from
 * three fixed strings, with a new Random on each call.
 */
package com.valneno.android.app.advertentiechecker.util;

import com.valneno.android.app.advertentiechecker.model.SearchCriteria;

import java.util.Random;

public class RandomSearchFactory {

    private static String[] queries = new String[] {"Aanbiedingen", "Outlet", "Top deals"};

    public SearchCriteria createRandomSearch() {
        SearchCriteria criteria = new SearchCriteria();
        criteria.setQuery(queries[new Random().nextInt(queries.length)]);
        return criteria;
    }

}
