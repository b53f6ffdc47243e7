/*
 * Reads the category tree from a raw resource once, on the first getInstance call, and answers
 * lookups over its groups and their subcategories. Most lookups scan the groups list in list
 * order. getGroup instead relies on the tree's own findGroup. The shared instance keeps the tree
 * for the life of the process, so later getInstance calls ignore their Context.
 */
package com.valneno.android.app.advertentiechecker.util;

import android.content.Context;

import com.valneno.android.app.advertentiechecker.R;
import com.valneno.android.app.advertentiechecker.model.CategoryGroup;
import com.valneno.android.app.advertentiechecker.model.CategoryTree;
import com.valneno.android.app.advertentiechecker.model.ProductCategory;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Singleton holding the category tree loaded from the raw category resource.
 */
public final class CategoryConfig {

    private CategoryTree config = null;
    private boolean loaded = false;

    private static CategoryConfig instance;

    private CategoryConfig() {

    }

    public static CategoryConfig getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryConfig();
            instance.load(context);
        }
        return instance;
    }

    private void load(Context context) {
        // Load main tree.
        if (config == null) {
            // parse returns an empty tree on any error, so config is never null after loading and
            // lookups then simply find nothing.
            try (InputStream source = context.getResources().openRawResource(R.raw.categories_config1_0)) {
                config = CategoryXmlParser.parse(source);
            } catch (IOException e) {
                // Only closing the resource can fail here; the tree is already parsed.
            }
            loaded = true;
        }
    }

    /**
     * Returns the first group, in list order, that holds a subcategory with this id. It returns
     * null when no group does. Group ids themselves are never matched here.
     */
    public CategoryGroup findGroupForSubcategory(int subcatId) {
        if (config != null) {
            CategoryGroup group = null;
            List<CategoryGroup> groups = config.getGroups();
            if (groups != null) {
                for (CategoryGroup g : groups) {
                    List<ProductCategory> subs = g.getSubcategories();
                    boolean match = false;
                    for (ProductCategory sub : subs) {
                        if (sub.getId() == subcatId) {
                            match = true;
                            break;
                        }
                    }
                    if (match) {
                        group = g;
                        break;
                    }
                }
            }
            return group;
        }
        return null;
    }

    /**
     * Visits groups in order and tests each group's own id before its subcategories. The first hit
     * wins, and no hit gives null.
     */
    public String getNameById(int id) {
        if (config != null) {
            String name = null;
            List<CategoryGroup> groups = config.getGroups();
            if (groups != null) {
                for (CategoryGroup group : groups) {
                    if (group.getId() == id) {
                        name = group.getName();
                        break;
                    } else {
                        List<ProductCategory> subs = group.getSubcategories();
                        for (ProductCategory sub : subs) {
                            if (sub.getId() == id) {
                                name = sub.getName();
                                break;
                            }
                        }
                        if (name != null) {
                            break;
                        }
                    }
                }
            }
            return name;
        }
        return null;
    }

    /**
     * Returns the id of the group that holds subcategory id. For example, group 7 holding 42 gives
     * getParentId(42) = 7. The result is 0 for unknown ids and for ids that are themselves groups.
     * A group with this id stops the scan but keeps any parent already found. Otherwise the scan
     * continues, so a subcategory listed under several groups gets the last of them.
     */
    public int getParentId(int id) {
        if (config != null) {
            int parentId = 0;
            List<CategoryGroup> groups = config.getGroups();
            if (groups != null) {
                for (CategoryGroup group : groups) {
                    if (group.getId() == id) {
                        break;
                    } else {
                        List<ProductCategory> subs = group.getSubcategories();
                        for (ProductCategory sub : subs) {
                            if (sub.getId() == id) {
                                parentId = group.getId();
                            }
                        }
                    }
                }
            }
            return parentId;
        }
        return 0;
    }

    public List<CategoryGroup> getGroups() {
        return config.getGroups();
    }

    /**
     * Delegates to the tree's own lookup. AdSearcher reads a null result as meaning the id is a
     * subcategory.
     */
    public CategoryGroup getGroup(int categoryId) {
        return config.findGroup(categoryId);
    }

}
