package com.valneno.android.app.advertentiechecker.model;

/**
 * A row of the notifications list: a search criteria or a tracked ad, told apart by its type. The
 * id (also read as data) is the row id in the table of that type.
 */
public class JobItem {

    public enum ItemType {
        AD,
        SEARCHCRITERIA
    }

    private Integer id;
    private String name;
    private ItemType type;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getData() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }
}
