package com.valneno.android.app.advertentiechecker.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a listing's date in the device's time zone, e.g. "2024-03-01 14:05", the form the ad
 * lists show and the database stores. No date gives null.
 */
public class DateFormatter {

    public String format(Date date) {
        if (date == null) {
            return null;
        }
        // A new formatter per call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

}
