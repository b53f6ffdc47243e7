/*
 * Holds price helpers: a range check that treats a null max as 99999999 and a null min as 0, and a
 * parser that reads digits as cents.
 */
package com.valneno.android.app.advertentiechecker.util;

public class NumberUtils {

    public static boolean isValidRange(Integer max, Integer min) {
        if (max == null) {
            max = 99999999;
        }

        if (min == null) {
            min = 0;
        }

        return max.compareTo(min) >= 0;
    }

    public static Number parsePrice(String input) {
        String cleanString = input.replaceAll("\\D+", "");

        Number parsed;
        try {
            // Reads the digits as cents: "€ 12,50" becomes "1250", which gives 12.5. Input with no
            // digits gives Integer 0.
            parsed = Double.parseDouble(cleanString) / 100.0;
        } catch (NumberFormatException e) {
            parsed = 0;
        }

        return parsed;
    }

}
