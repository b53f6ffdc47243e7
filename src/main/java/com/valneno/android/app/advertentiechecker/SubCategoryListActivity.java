/*
 * Loads the group from CategoryConfig, lists its subcategories through SubCategoryAdapter, and
 * ends with RESULT_OK once a real subcategory is tapped.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valneno.android.app.advertentiechecker.model.CategoryGroup;
import com.valneno.android.app.advertentiechecker.model.ProductCategory;
import com.valneno.android.app.advertentiechecker.util.CategoryConfig;

/**
 * Subcategory picker for the group given as "categoryId". A tap returns the subcategory with
 * categoryType "categoryTypeSub"; headers (id 0) return nothing.
 */
public class SubCategoryListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing categoryId extra falls back to 0 as the group id.
		CategoryGroup group = CategoryConfig.getInstance(this).getGroup(getIntent().getIntExtra("categoryId", 0));
		// An unknown group leaves the list empty.
		if (group != null) {
			setTitle(group.getName());
			setListAdapter(new SubCategoryAdapter(this, android.R.layout.simple_list_item_1, group.getSubcategories()));
			getListView().setBackgroundColor(Color.LTGRAY);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Items come from the adapter set in onCreate, so a click means the group was found.
		ProductCategory subCategory = (ProductCategory) getListAdapter().getItem(position);
		if (subCategory.getId() == 0) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("subCategory", subCategory);
		data.putExtra("categoryType", "categoryTypeSub");
		// The result is set before finish so the caller receives it together with RESULT_OK.
		setResult(RESULT_OK, data);
		finish();
	}
}
