package com.valneno.android.app.advertentiechecker.model;

import java.io.Serializable;

/**
 * One listing. Callers use several names for the same value (url and adUrl, description and
 * content, location and place, date, postedDate and since, bid and highestBid, favorite and
 * marked, tracked, tracking, hasBid, enabled and notifying, updateFrequency and interval, scId and
 * searchCriteriaId); each pair of accessors reads and writes one field.
 */
public class Ad implements Serializable {

    private Integer id;
    private Integer scId;
    private String prefix;
    private String url;
    private String title;
    private String description;
    private String imageUrl;
    private String location;
    private String price;
    private String date;
    private String distance;
    private String status;
    private String highestBid;
    private boolean tracked;
    private boolean favorite;
    private boolean notification;
    private boolean hasRead;
    // Minutes between two bid checks of a tracked ad.
    private int updateFrequency;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getScId() {
        return scId;
    }

    public void setScId(Integer scId) {
        this.scId = scId;
    }

    public void setSearchCriteriaId(Integer searchCriteriaId) {
        this.scId = searchCriteriaId;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAdUrl() {
        return url;
    }

    public void setAdUrl(String adUrl) {
        this.url = adUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return description;
    }

    public void setContent(String content) {
        this.description = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPlace() {
        return location;
    }

    public void setPlace(String place) {
        this.location = place;
    }

    /**
     * The price in cents as text, or a PriceType sentinel below 100 cents.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPostedDate() {
        return date;
    }

    public String getSince() {
        return date;
    }

    public void setSince(String since) {
        this.date = since;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The ad has no category of its own; the notifications list shows where the ad is offered in
     * its place.
     */
    public String getCategory() {
        return location;
    }

    public String getHighestBid() {
        return highestBid;
    }

    public void setHighestBid(String highestBid) {
        this.highestBid = highestBid;
    }

    public String getBid() {
        return highestBid;
    }

    public void setBid(String bid) {
        this.highestBid = bid;
    }

    /**
     * The bid as the notifications list shows it, with the site's text when there is none.
     */
    public String getBidText() {
        return highestBid == null ? "Geen biedingen geplaatst." : highestBid;
    }

    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    public boolean isTracking() {
        return tracked;
    }

    public void setTracking(boolean tracking) {
        this.tracked = tracking;
    }

    public boolean hasBid() {
        return tracked;
    }

    /**
     * Sets the tracking flag, unlike setBid(String), which sets the bid text.
     */
    public void setBid(boolean hasBid) {
        this.tracked = hasBid;
    }

    public boolean getEnabled() {
        return tracked;
    }

    public boolean isNotifying() {
        return tracked;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean getMarked() {
        return favorite;
    }

    public boolean getNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public int getUpdateFrequency() {
        return updateFrequency;
    }

    public void setUpdateFrequency(int updateFrequency) {
        this.updateFrequency = updateFrequency;
    }

    public int getInterval() {
        return updateFrequency;
    }
}
