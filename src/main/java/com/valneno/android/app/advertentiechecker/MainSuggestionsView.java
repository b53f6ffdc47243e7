/*
 * Suggestions view for the main screen: it supplies its own layouts and takes the search criteria
 * id from the default preferences.
 */
package com.valneno.android.app.advertentiechecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class MainSuggestionsView extends SuggestionsView {

	public MainSuggestionsView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getGalleryLayoutId() {
		return R.layout.main_suggestions_gallery;
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.main_suggestions_view_gallery_item;
	}

	@Override
	protected int getSearchCriteriaId() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Returns -1 when no "lastJob" value has been stored yet.
		return pref.getInt("lastJob", -1);
	}

}
