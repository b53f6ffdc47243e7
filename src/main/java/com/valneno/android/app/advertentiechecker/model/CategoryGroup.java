package com.valneno.android.app.advertentiechecker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A category group holding its subcategories in configuration order. Groups sort by name.
 */
public class CategoryGroup extends Category implements Comparable<CategoryGroup> {

    private List<ProductCategory> subcategories = new ArrayList<>();

    public List<ProductCategory> getSubcategories() {
        return subcategories;
    }

    public void addSubcategory(ProductCategory subcategory) {
        subcategories.add(subcategory);
    }

    @Override
    public int compareTo(CategoryGroup other) {
        return getName().compareTo(other.getName());
    }
}
