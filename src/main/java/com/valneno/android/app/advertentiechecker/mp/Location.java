/*
 * A listing's location in the search API's answer; only the city name is kept.
 */
package com.valneno.android.app.advertentiechecker.mp;

public class Location {

    private String cityName;

    public String getCityName() {
        return cityName;
    }

}
