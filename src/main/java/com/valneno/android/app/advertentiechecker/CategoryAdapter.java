package com.valneno.android.app.advertentiechecker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valneno.android.app.advertentiechecker.model.CategoryGroup;

import java.util.List;

/**
 * Shows each CategoryGroup by name in category_list_item, whose layout must contain
 * android.R.id.text1.
 */
public class CategoryAdapter extends ArrayAdapter<CategoryGroup> {

    public CategoryAdapter(Context context, int resource, List<CategoryGroup> objects) {
        super(context, resource, objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        CategoryGroup category = getItem(position);


        // The adapter's context must be an Activity; anything else throws ClassCastException here.
        Activity activity = (Activity) getContext();

        LayoutInflater inflater = activity.getLayoutInflater();
        // A fresh row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.category_list_item, parent, false);
        // Lookup view for data population
        TextView title = view.findViewById(android.R.id.text1);
        // Populate the data into the template view using the data object
        title.setText(category.getName());
        // Return the completed view to render on screen
        return view;
    }
}
