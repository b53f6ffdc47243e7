package com.valneno.android.app.advertentiechecker.model;

/**
 * A subcategory within a group. Its id stays 0 when the configuration gives none; such entries are
 * shown as section headers.
 */
public class ProductCategory extends Category {
}
