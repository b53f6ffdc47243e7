package com.valneno.android.app.advertentiechecker;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.valneno.android.app.advertentiechecker.model.SearchCriteria;

/**
 * An activity representing a single SearchCriteria detail screen.
 */
public class SearchCriteriaDetailActivity extends SearchCriteriaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchcriteria_detail);
        Toolbar toolbar = findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // The fragment receives -1 when the intent carries no searchCriteriaId.
            arguments.putInt("searchCriteriaId",
                    getIntent().getIntExtra("searchCriteriaId", -1));
            SearchCriteriaFragment fragment = new SearchCriteriaFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.searchcriteria_detail_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // This is the shared toolbar menu. This screen additionally makes the save and search
        // entries visible.
        inflater.inflate(R.menu.searchcriteria_toolbar, menu);
        MenuItem saveItem = menu.findItem(R.id.saveSearchCriteria);
        saveItem.setVisible(true);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setVisible(true);
        return true;
    }

    @Override
    protected void onCriteriaSaved(SearchCriteria searchCriteria) {
        Intent returnIntent = new Intent(this, SearchCriteriaListActivity.class);
        // Navigating up finishes this detail screen and returns to SearchCriteriaListActivity,
        // whichever screen opened it.
        navigateUpTo(returnIntent);
    }
}
