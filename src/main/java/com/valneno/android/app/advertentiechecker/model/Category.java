package com.valneno.android.app.advertentiechecker.model;

import java.io.Serializable;

/**
 * A category from the category configuration. Serializable so that the picked category can be
 * returned in an intent together with its id and name.
 */
public class Category implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
