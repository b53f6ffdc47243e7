/*
 * Shows search results as a list or grid and loads them one page at a time as the user scrolls.
 * initViews reads the page-size and paid-ads preferences, takes the query from the intent and
 * starts the first LoadAdsTask; the endless scroll listener starts each later one. Every task
 * fetches with the shared searchResult, appends the page to ads and to the adapter, advances the
 * page counter and records whether more pages exist.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.AdSearchResult;
import com.valneno.android.app.advertentiechecker.model.SearchQuery;
import com.valneno.android.app.advertentiechecker.util.AdSearcher;
import com.valneno.android.app.advertentiechecker.util.SearchDefaults;

import java.text.MessageFormat;
import java.util.List;

public class AdListActivity extends AdListBaseActivity {

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        loading = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling lets onCancelled run in place of onPostExecute, so no page is appended
        // afterwards. The dialog is also dismissed here so it does not outlive the activity.
        if (loadTask != null) loadTask.cancel(true);
        hideProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Settings may change while the activity is paused, so both values are read again on each
        // resume before any later fetch uses them.
        resultsPerPage = Integer.parseInt(prefs.getString("numberOfResults", "30"));
        showPaidAds = prefs.getBoolean("showPaidAds", SearchDefaults.searchFlagDefault);
    }

    private void setLinearLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        getRecyclerView().setLayoutManager(layoutManager);
        getRecyclerView().addOnScrollListener(createScrollListener(layoutManager));
    }

    private void setGridLayout() {
        GridLayoutManager gridLayout = new GridLayoutManager(this, getResources().getInteger(R.integer.column_number));
        getRecyclerView().setLayoutManager(gridLayout);
        getRecyclerView().addOnScrollListener(createScrollListener(gridLayout));
    }

    /**
     * The listener is stored in scrollListener, which both onLoadMore and LoadAdsTask use to reset
     * its state; each call replaces the stored reference.
     */
    private EndlessScrollListener createScrollListener(LinearLayoutManager layoutManager) {
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The loading flag blocks a second page request while one is in flight. It is set
                // here and cleared only by hideProgressDialog. After an empty page nothing more
                // is requested.
                if (!loading && searchResult.hasMore()) {
                    loading = true;

                    scrollListener.resetState();
                    loadTask = (LoadAdsTask) new LoadAdsTask().execute();
                }
            }
        };

        return scrollListener;
    }

    @Override
    protected void findRecyclerView() {
        super.findRecyclerView();

        // A view mode other than GRID or LIST leaves the recycler view without a layout manager.
        switch (getViewMode()) {
            case GRID:
                setGridLayout();
                break;
            case LIST:
                setLinearLayout();
                break;
        }
    }

    /**
     * This needs an adapter already set, which LoadAdsTask does before calling it; the title shows
     * the adapter's current item count.
     */
    protected void updateTitle() {
        setTitle(MessageFormat.format(getString(R.string.adsTitle), getRecyclerView().getAdapter().getItemCount()));
    }

    @Override
    protected void refreshAds() {
        getRecyclerView().getAdapter().notifyDataSetChanged();
    }

    private boolean loading = false;
    private int page = SearchDefaults.firstPage;
    private int resultsPerPage = 30;
    private boolean showPaidAds = false;
    private List<Ad> ads = null;
    private AdSearchResult searchResult = null;
    private SearchQuery searchQuery = null;
    private EndlessScrollListener scrollListener = null;
    private ProgressDialog progressDialog = null;
    private LoadAdsTask loadTask = null;

    private class LoadAdsTask extends AsyncTask<Void, Void, AdSearchResult> {

        /**
         * The constructor runs on the calling thread before execute. The first task creates
         * searchResult with the current page size and sets page to the first page; later tasks
         * keep both.
         */
        public LoadAdsTask() {
            if (scrollListener != null) scrollListener.resetState();

            adLoader = new AdSearcher(AdListActivity.this);
            if (searchResult == null) {
                searchResult = new AdSearchResult();
                searchResult.setPageSize(resultsPerPage);
                page = SearchDefaults.firstPage;
            }
        }

        @Override
        protected AdSearchResult doInBackground(Void... args) {
            return adLoader.fetchPage(AdListActivity.this, searchResult, searchQuery, showPaidAds);
        }

        @Override
        protected void onCancelled() {
            hideProgressDialog();

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(AdSearchResult result) {
            if (result != null && result.getAds() != null) {

                // The first page's list becomes ads itself; later pages are appended to it.
                if (ads == null) {
                    ads = result.getAds();
                } else {
                    ads.addAll(result.getAds());
                }

                searchResult = result;
                searchResult.setPageSize(resultsPerPage);
                // Only a non-empty page advances the counter, so two non-empty pages leave page at
                // firstPage + 2. An empty page sets hasMore to false, which stops further scroll
                // loading.
                if (result.getAds().size() > 0) {
                    page++;
                    searchResult.setPage(page);
                }
                searchResult.setHasMore(result.getAds().size() > 0);

                // The first result creates the adapter over ads; later results pass only the new
                // page to addItems.
                if (getRecyclerView().getAdapter() == null) {
                    getRecyclerView().setAdapter(createAdapter(ads));
                } else
                    ((AdAdapter) getRecyclerView().getAdapter()).addItems(result.getAds());

                getRecyclerView().getAdapter().notifyDataSetChanged();
                updateTitle();
            }

            hideProgressDialog();

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and the user can cancel it. It is kept in a field so
            // that hideProgressDialog can dismiss it.
            progressDialog = ProgressDialog.show(AdListActivity.this, getText(R.string.retrieveAds), getText(R.string.pleaseWait), true, true);

            super.onPreExecute();
        }

        private AdSearcher adLoader;
    }

    @Override
    protected List<Ad> getAds() {
        return ads;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The recycler view and its layout must exist before a task can attach an adapter in
        // onPostExecute.
        findRecyclerView();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // These are read before the first LoadAdsTask is built, because its constructor sets the
        // page size from resultsPerPage.
        resultsPerPage = Integer.parseInt(prefs.getString("numberOfResults", "30"));
        showPaidAds = prefs.getBoolean("showPaidAds", SearchDefaults.searchFlagDefault);

        if (getIntent() != null) {
            // Without a searchCriteria extra no task starts and only a toast is shown.
            if ((searchQuery = (SearchQuery) getIntent().getSerializableExtra("searchCriteria")) != null) {
                loadTask = (LoadAdsTask) new LoadAdsTask().execute();
            } else {
                Toast.makeText(this, R.string.noSearchResults, Toast.LENGTH_LONG).show();
            }
        }
    }
}
