package com.valneno.android.app.advertentiechecker.util;

/**
 * Default values used while searching.
 */
public final class SearchDefaults {

    public static final Boolean defaultFalse = false;

    public static final Boolean defaultTrue = true;

    public static final Integer defaultDistanceKm = 2;

    public static final Integer firstPage = 1;

    public static final Integer defaultLimit = 60;

    /**
     * searchFlagDefault aliases searchTitleDefault, so changing the title default changes both.
     */
    public static final Boolean searchTitleDefault = defaultFalse;

    public static final Boolean searchFlagDefault = searchTitleDefault;

    /**
     * Minutes between two runs of a new search criteria; DEFAULT_UPDATE_FREQUENCY_INDEX is its
     * position in R.array.updateFrequencyValues.
     */
    public static final Integer DEFAULT_UPDATE_FREQUENCY = 60;

    public static final int DEFAULT_UPDATE_FREQUENCY_INDEX = 2;

}
