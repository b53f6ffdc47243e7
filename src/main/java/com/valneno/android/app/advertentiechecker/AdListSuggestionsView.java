/*
 * A SuggestionsView that supplies its own layout ids. It takes the search criteria id for its
 * suggestions from the hosting activity's intent or, outside an activity, from the lastJob
 * preference.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.valneno.android.app.advertentiechecker.model.SearchCriteria;

public class AdListSuggestionsView extends SuggestionsView {
    public AdListSuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adlist_suggestions_view_gallery_item;
    }

    @Override
    protected int getGalleryLayoutId() {
        return R.layout.adlist_suggestions_gallery;
    }

    @Override
    protected int getSearchCriteriaId() {
        // Inside an activity whose intent has a searchCriteria extra, the result is that
        // criteria's id, and inside an activity without the extra it is 0. Any other context gives
        // the stored lastJob id, or -1 if none is stored. A null id becomes 0.
        Integer searchCriteriaId = 0;
        Context context = this.getContext();

        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null && intent.hasExtra("searchCriteria")) {
                SearchCriteria criteria = (SearchCriteria) intent.getSerializableExtra("searchCriteria");
                searchCriteriaId = criteria.getId();
            }
        } else {
            searchCriteriaId = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getInt("lastJob", -1);
        }

        return searchCriteriaId != null ? searchCriteriaId : 0;
    }
}
