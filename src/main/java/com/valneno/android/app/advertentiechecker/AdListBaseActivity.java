/*
 * Base screen for ad lists: it sets up the toolbar, detects the two-pane layout and keeps the sort
 * field, sort order and view mode that the options menu changes. Subclasses supply the ads through
 * getAds and wire their views in initViews. Each sort or view-mode change sets a new AdAdapter
 * over getAds and invalidates the menu, so onPrepareOptionsMenu marks the current choices. A
 * tapped ad is shared, or opened in the detail pane or AdDetailActivity.
 */
package com.valneno.android.app.advertentiechecker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.SortField;
import com.valneno.android.app.advertentiechecker.model.SortOrder;
import com.valneno.android.app.advertentiechecker.model.ViewMode;
import com.valneno.android.app.advertentiechecker.util.SearchDefaults;

import java.util.Comparator;
import java.util.List;

public abstract class AdListBaseActivity extends BaseAdActivity implements AdAdapter.ItemClickListener {

    /**
     * checkSortMenuItem marks these defaults until the user picks another sort; DESCENDING with
     * DATE checks sort_date_desc.
     */
    private SortOrder sortOrder = SortOrder.DESCENDING;
    private SortField sortField = SortField.DATE;
    private ViewMode viewMode = ViewMode.LIST;

    /**
     * True only when the layout has ad_detail_container; it routes openAd to the fragment and
     * disables the view-mode toggle.
     */
    private boolean detailPaneShown = false;

    /**
     * Stays null until a subclass calls findRecyclerView; while it or its adapter is null,
     * applySort leaves the list alone.
     */
    private RecyclerView recyclerView = null;

    @Override
    public void onItemClick(Ad ad) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The openAdInApp preference decides: true hands the ad to shareAd, false opens it through
        // openAd.
        Boolean openInMarktplaats = sharedPreferences.getBoolean("openAdInApp", SearchDefaults.searchTitleDefault);
        if (openInMarktplaats) {
            this.shareAd(ad);
        } else {
            openAd(ad);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Must follow setContentView; the lookup finds the container only if the inflated layout
        // has it.
        if (findViewById(R.id.ad_detail_container) != null) {
            detailPaneShown = true;
        }

        // Runs last, so subclass setup already sees the toolbar and detailPaneShown.
        initViews();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only tagged views get the ad context menu; untagged or null views fall back to the
        // default handling.
        if (v == null || v.getTag() == null) {
            super.onCreateContextMenu(menu, v, menuInfo);
        } else {
            createAdContextMenu(menu, v);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.adlist_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        SortField field;
        SortOrder order;

        // Sort items only pick a field and order and break out to applySort; home and view_mode
        // finish on their own, and unknown ids return false so other handlers can take them.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.sort_date_asc:
                field = SortField.DATE;
                order = SortOrder.ASCENDING;
                break;

            case R.id.sort_date_desc:
                field = SortField.DATE;
                order = SortOrder.DESCENDING;
                break;

            case R.id.sort_price_asc:
                field = SortField.PRICE;
                order = SortOrder.ASCENDING;
                break;

            case R.id.sort_price_desc:
                field = SortField.PRICE;
                order = SortOrder.DESCENDING;
                break;

            case R.id.view_mode:
                toggleViewMode();
                return true;

            default:
                return false;
        }

        applySort(field, order);

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each supportInvalidateOptionsMenu, so the menu follows the latest sort and
        // view mode.
        checkSortMenuItem(menu);
        updateViewModeIcon(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected abstract List<Ad> getAds();

    protected AdAdapter createAdapter(List<Ad> ads) {
        return AdapterFactory.create(viewMode, this, ads);
    }

    protected void findRecyclerView() {
        // Must be called before getRecyclerView returns the list.
        this.recyclerView = findViewById(R.id.ad_list);
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected ViewMode getViewMode() {
        return viewMode;
    }

    protected void initViews() {
        // empty default implementation
    }

    private void toggleViewMode() {
        switch (viewMode) {
            case LIST:
                viewMode = ViewMode.GRID;
                break;

            case GRID:
                viewMode = ViewMode.LIST;
                break;
        }
        findRecyclerView();
        // An adapter is set first because applySort only rebuilds when the view already has one;
        // applySort then replaces it with one sorted by the kept field and order.
        getRecyclerView().setAdapter(AdAdapter.create(this, getAds(), viewMode));
        applySort(sortField, sortOrder);
        supportInvalidateOptionsMenu();
    }

    private void checkSortMenuItem(Menu menu) {
        int itemId;

        // A field and order map to one of four menu ids; any other order, such as NONE, or any
        // other field checks nothing.
        switch (sortField) {
            case DATE:
                if (sortOrder.equals(SortOrder.ASCENDING))
                    itemId = R.id.sort_date_asc;
                else if (sortOrder.equals(SortOrder.DESCENDING))
                    itemId = R.id.sort_date_desc;
                else
                    return;
                break;

            case PRICE:
                if (sortOrder.equals(SortOrder.ASCENDING))
                    itemId = R.id.sort_price_asc;
                else if (sortOrder.equals(SortOrder.DESCENDING))
                    itemId = R.id.sort_price_desc;
                else
                    return;
                break;

            default:
                return;
        }
        menu.findItem(itemId).setChecked(true);
    }

    private void updateViewModeIcon(Menu menu) {
        // The toggle is disabled in two-pane mode; otherwise the icon shows the current mode, the
        // list icon for LIST and the grid icon for GRID.
        if (detailPaneShown) {
            menu.findItem(R.id.view_mode).setEnabled(false);
        } else {
            switch (viewMode) {
                case LIST:
                    menu.findItem(R.id.view_mode).setIcon(R.drawable.baseline_list_24);
                    break;

                case GRID:
                    menu.findItem(R.id.view_mode).setIcon(R.drawable.baseline_grid_24);
                    break;

                default:
                    return;
            }
        }
    }

    private void openAd(Ad ad) {
        // Either way the ad travels under the key ad, which AdDetailFragment reads from its
        // arguments; replace swaps out any detail fragment already shown.
        if (detailPaneShown) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("ad", ad);

            AdDetailFragment fragment = new AdDetailFragment();
            fragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ad_detail_container, fragment)
                    .commit();
        } else {
            Intent detailIntent = new Intent(AdListBaseActivity.this, AdDetailActivity.class);
            detailIntent.putExtra("ad", ad);
            startActivity(detailIntent);
        }
    }

    private void applySort(SortField sortField, SortOrder sortOrder) {
        // Field and order are stored even without an adapter, so a later toggleViewMode reuses
        // them.
        this.sortField = sortField;
        this.sortOrder = sortOrder;

        if (recyclerView != null && recyclerView.getAdapter() != null) {
            if (getAds() != null) {
                Comparator<Ad> comparator = ComparatorFactory.create(this.sortField);
                // A new adapter is built rather than resorting in place; for sort_price_desc the
                // PRICE comparator gets DESCENDING, and AdAdapter's compare swaps the arguments to
                // reverse that comparator's order.
                recyclerView.setAdapter(AdAdapter.createSorted(this, getAds(), comparator, this.sortOrder, viewMode));
            }
        }

        supportInvalidateOptionsMenu();
    }

}
