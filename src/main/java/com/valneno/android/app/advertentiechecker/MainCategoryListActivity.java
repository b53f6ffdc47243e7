/*
 * Category picker that lists category groups sorted in place by their natural ordering. A long
 * press returns the chosen group straight away. A tap opens SubCategoryListActivity with request
 * code 2, and a successful result from it is passed on unchanged. Both routes end in
 * finishWithResult, which also closes this list.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valneno.android.app.advertentiechecker.model.Category;
import com.valneno.android.app.advertentiechecker.model.CategoryGroup;
import com.valneno.android.app.advertentiechecker.util.CategoryConfig;

import java.util.Collections;
import java.util.List;

public class MainCategoryListActivity extends ListActivity {

	private void finishWithResult(Intent data) {
		// When the activity is embedded in a parent activity, the result is set on the parent,
		// because the parent is what returns it to its caller.
		if (getParent() == null) {
			setResult(RESULT_OK, data);
		} else {
			getParent().setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results for request 2 are passed on; a cancelled sub-list leaves this
		// list open for another choice.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			finishWithResult(data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<CategoryGroup> groups = CategoryConfig.getInstance(this).getGroups();
		// When the config returns null groups, no adapter or long-press listener is set and the
		// list stays empty.
		if (groups != null) {
			// Sorted in place by CategoryGroup's natural ordering.
			Collections.sort(groups);
			setListAdapter(new CategoryAdapter(this, android.R.layout.simple_list_item_1, groups));
			getListView().setTextFilterEnabled(true);
			getListView().setBackgroundColor(Color.LTGRAY);
			getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
					CategoryGroup group = (CategoryGroup) getListView().getAdapter().getItem(index);
					Intent data = new Intent();
					data.putExtra("category", group);
					// This marks the result as a whole group, as opposed to a subcategory chosen
					// through SubCategoryListActivity.
					data.putExtra("categoryType", "categoryTypeCat");
					finishWithResult(data);
					return true;
				}
			});
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only getId is used, so the group is held as its Category supertype.
		Category group = (CategoryGroup) getListAdapter().getItem(position);
		Intent intent = new Intent(this, SubCategoryListActivity.class);
		intent.putExtra("categoryId", group.getId());
		startActivityForResult(intent, 2);
	}
}
