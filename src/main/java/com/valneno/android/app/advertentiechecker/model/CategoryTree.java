package com.valneno.android.app.advertentiechecker.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The category groups stored under their id, kept in the order they were added.
 */
public class CategoryTree {

    private Map<Integer, CategoryGroup> groups = new LinkedHashMap<>();

    public void addGroup(int id, CategoryGroup group) {
        groups.put(id, group);
    }

    /**
     * A new list on each call, so callers may sort it without changing the tree.
     */
    public List<CategoryGroup> getGroups() {
        return new ArrayList<>(groups.values());
    }

    /**
     * Null when no group has this id.
     */
    public CategoryGroup findGroup(int id) {
        return groups.get(id);
    }
}
