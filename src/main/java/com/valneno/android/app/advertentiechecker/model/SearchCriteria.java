/*
 * Holds one stored search's filters and schedule as a plain bean. The only derived value is
 * getSummary, which folds the search text, the price range and the zip code into one line. Several
 * accessor aliases share each field, so changing the field through one name changes it under every
 * other name. As a SearchQuery it is Serializable, so a criteria can be passed whole in an intent.
 */
package com.valneno.android.app.advertentiechecker.model;

/**
 * A stored search. Callers use several names for the same value (contains and query, zipCode and
 * postcode, minPrice and priceMin, maxPrice and priceMax, hasSearchOnTitleAndDescription and
 * searchOnTitleAndDescription, notification, notify, notifying and active); each pair of accessors
 * reads and writes one field. Prices are whole euros; a maximum of 99999999 means no maximum.
 */
public class SearchCriteria implements SearchQuery {

    private Integer id;
    private String name;
    private String categoryId;
    // Filled in before each search from categoryId; not stored.
    private Integer l1CategoryId;
    private Integer l2CategoryId;
    private String contains;
    private String zipCode;
    private String place;
    private Integer distance;
    private Integer minPrice;
    private Integer maxPrice;
    /**
     * A Boolean, so it can also be null; each getter alias returns it as it is, null included.
     */
    private Boolean hasSearchOnTitleAndDescription;
    /**
     * A primitive that starts false; notify, notifying and active all read and write this one
     * flag.
     */
    private boolean notification;
    // Minutes between two searches.
    private Integer updateFrequency;

    /**
     * Null until the criteria is stored.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getL1CategoryId() {
        return l1CategoryId;
    }

    public void setL1CategoryId(Integer l1CategoryId) {
        this.l1CategoryId = l1CategoryId;
    }

    public Integer getL2CategoryId() {
        return l2CategoryId;
    }

    public void setL2CategoryId(Integer l2CategoryId) {
        this.l2CategoryId = l2CategoryId;
    }

    public String getContains() {
        return contains;
    }

    public void setContains(String contains) {
        this.contains = contains;
    }

    public String getQuery() {
        return contains;
    }

    public void setQuery(String query) {
        this.contains = query;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getPostcode() {
        return zipCode;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Integer minPrice) {
        this.minPrice = minPrice;
    }

    public Integer getPriceMin() {
        return minPrice;
    }

    public Integer getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(Integer maxPrice) {
        this.maxPrice = maxPrice;
    }

    public Integer getPriceMax() {
        return maxPrice;
    }

    public Boolean getHasSearchOnTitleAndDescription() {
        return hasSearchOnTitleAndDescription;
    }

    public void setHasSearchOnTitleAndDescription(Boolean hasSearchOnTitleAndDescription) {
        this.hasSearchOnTitleAndDescription = hasSearchOnTitleAndDescription;
    }

    public Boolean getSearchOnTitleAndDescription() {
        return hasSearchOnTitleAndDescription;
    }

    public Boolean isSearchOnTitleAndDescription() {
        return hasSearchOnTitleAndDescription;
    }

    public void setSearchOnTitleAndDescription(Boolean searchOnTitleAndDescription) {
        this.hasSearchOnTitleAndDescription = searchOnTitleAndDescription;
    }

    public boolean getNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public boolean isNotify() {
        return notification;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setNotify(Boolean notify) {
        this.notification = notify;
    }

    public boolean isNotifying() {
        return notification;
    }

    /**
     * Shares the notification flag, so turning a criteria inactive also turns its notifications
     * off.
     */
    public boolean isActive() {
        return notification;
    }

    public void setActive(boolean active) {
        this.notification = active;
    }

    public Integer getUpdateFrequency() {
        return updateFrequency;
    }

    public void setUpdateFrequency(Integer updateFrequency) {
        this.updateFrequency = updateFrequency;
    }

    /**
     * The search text ("*" when empty), then the price range when one is set and the zip code
     * when there is one, for example "fiets, € 10 - 50, 1234AB".
     */
    public String getSummary() {
        // A null or empty search text becomes "*", so the summary never starts empty.
        StringBuilder summary = new StringBuilder(contains == null || contains.isEmpty() ? "*" : contains);
        // A minimum of 0 or below counts as no minimum, just as null does.
        boolean hasMin = minPrice != null && minPrice > 0;
        // Null or the 99999999 marker counts as no maximum. For example, with min 10 and max
        // 99999999 the price part is ", € 10 -".
        boolean hasMax = maxPrice != null && maxPrice < 99999999;
        if (hasMin || hasMax) {
            // When only a maximum is set, the minimum is shown as 0: min null and max 50 give ", €
            // 0 - 50".
            summary.append(", € ").append(hasMin ? minPrice : 0).append(" -");
            if (hasMax) {
                // Without a maximum the range is left open after the dash.
                summary.append(" ").append(maxPrice);
            }
        }
        // The zip code is appended only when it is non-empty. With text "fiets", no prices and zip
        // "", the summary is just "fiets".
        if (zipCode != null && !zipCode.isEmpty()) {
            summary.append(", ").append(zipCode);
        }
        return summary.toString();
    }
}
