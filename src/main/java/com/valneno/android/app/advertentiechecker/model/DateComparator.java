package com.valneno.android.app.advertentiechecker.model;

import java.util.Comparator;

/**
 * Orders ads from oldest to newest by their date text ("yyyy-MM-dd HH:mm", see DateFormatter),
 * which sorts as the dates do. An ad without a date comes first.
 */
public class DateComparator implements Comparator<Ad> {

    @Override
    public int compare(Ad ad1, Ad ad2) {
        String date1 = ad1.getPostedDate() == null ? "" : ad1.getPostedDate();
        String date2 = ad2.getPostedDate() == null ? "" : ad2.getPostedDate();
        return date1.compareTo(date2);
    }
}
