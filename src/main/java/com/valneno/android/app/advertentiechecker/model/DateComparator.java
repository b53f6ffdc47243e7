package com.valneno.android.app.advertentiechecker.model;

import java.util.Comparator;

/**
 * Orders ads from oldest to newest. The stored date is display text, which does not sort, so the
 * ad id is compared instead: the site numbers its ads in the order they are placed.
 */
public class DateComparator implements Comparator<Ad> {

    @Override
    public int compare(Ad ad1, Ad ad2) {
        return ad1.getId().compareTo(ad2.getId());
    }
}
