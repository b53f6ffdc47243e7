/*
 * Accepts item ids of two or more characters that start with 'm', or with 'a' when top ads are
 * allowed. Null and shorter ids are rejected. So "m1" passes, "a1" passes only with allowTopAds,
 * and "m" fails.
 */
package com.valneno.android.app.advertentiechecker.util;

public class ItemIdFilter {

    public boolean accept(String itemId, boolean allowTopAds) {
        if (itemId == null) {
            return false;
        }

        if (itemId.length() <= 1) {
            return false;
        }

        char firstChar = itemId.charAt(0);
        if (firstChar == 'm') {
            return true;
        }

        if (allowTopAds && firstChar == 'a') {
            return true;
        }

        return false;
    }

}
