/*
 * Renders ProductCategory entries as single-text rows from category_list_item and styles entries
 * with id 0 as dark, disabled headers.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valneno.android.app.advertentiechecker.model.ProductCategory;

import java.util.List;

public class SubCategoryAdapter extends ArrayAdapter<ProductCategory> {

    public SubCategoryAdapter(Context context, int resource, List<ProductCategory> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires an Activity context. A new view is inflated for every position, so
        // header styling never carries over to a later ordinary row.
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.category_list_item, parent, false);
        ProductCategory category = getItem(position);

        TextView textView = view.findViewById(android.R.id.text1);
        // Entries with id 0 are shown as disabled section headers
        if (category.getId() == 0) {
            textView.setBackgroundColor(Color.DKGRAY);
            textView.setTextColor(Color.WHITE);
            textView.setEnabled(false);
        }
        // Headers and ordinary rows alike show the category name.
        textView.setText(category.getName());
        return view;
    }
}
