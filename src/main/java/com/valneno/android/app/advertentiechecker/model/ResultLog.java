package com.valneno.android.app.advertentiechecker.model;

/**
 * One entry of the check history. Search checks log the criteria name and the number of new ads;
 * bid checks log the ad title and 1 or 0 for a changed bid. scName, searchName and title name one
 * field, as do numberOfResults and result, and time and timestamp.
 */
public class ResultLog {

    private int id;
    private String scName;
    private int numberOfResults;
    private String time;

    public void setId(int id) {
        this.id = id;
    }

    public String getScName() {
        return scName;
    }

    public void setScName(String scName) {
        this.scName = scName;
    }

    public void setSearchName(String searchName) {
        this.scName = searchName;
    }

    public String getTitle() {
        return scName;
    }

    public void setTitle(String title) {
        this.scName = title;
    }

    public int getNumberOfResults() {
        return numberOfResults;
    }

    public void setNumberOfResults(int numberOfResults) {
        this.numberOfResults = numberOfResults;
    }

    public int getResult() {
        return numberOfResults;
    }

    public void setResult(int result) {
        this.numberOfResults = result;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimestamp() {
        return time;
    }

    public void setTimestamp(String timestamp) {
        this.time = timestamp;
    }
}
