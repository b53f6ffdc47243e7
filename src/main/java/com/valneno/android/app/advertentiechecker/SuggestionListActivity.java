package com.valneno.android.app.advertentiechecker;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valneno.android.app.advertentiechecker.bol.SearchApiExecutor;
import com.valneno.android.app.advertentiechecker.bol.SearchResults;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;
import com.valneno.android.app.advertentiechecker.util.RandomSearchFactory;

/**
 * Product suggestions for the "searchCriteria" extra, shown in a grid. Without criteria or query a
 * random search is used, as in SuggestionsView.
 */
public class SuggestionListActivity extends AppCompatActivity {

    private RecyclerView recyclerView = null;
    private TextView emptyText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_list);

        recyclerView = findViewById(R.id.suggestion_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.column_number)));
        emptyText = findViewById(R.id.suggestion_empty);

        SearchCriteria searchCriteria = (SearchCriteria) getIntent().getSerializableExtra("searchCriteria");
        if (searchCriteria == null || searchCriteria.getQuery() == null) {
            searchCriteria = new RandomSearchFactory().createRandomSearch();
        }
        loadSuggestions(searchCriteria.getQuery());
    }

    private void loadSuggestions(String query) {
        new SearchApiExecutor(new SearchApiExecutor.SearchApiExecutorListener() {

            @Override
            public void onSearchResults(SearchResults results) {
                // A failed search (null) or one without products shows the empty text.
                if (results != null && results.getProducts() != null && !results.getProducts().isEmpty()) {
                    recyclerView.setAdapter(new SuggestionsAdapter(SuggestionListActivity.this, results.getProducts()));
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        // Only letters, digits, spaces and + - _ . are passed to the search
        }).execute(query.replaceAll("[^a-zA-Z0-9 \\+\\-\\_\\.]", ""));
    }
}
