/*
 * Shows the saved search criteria and their ads as one list of JobItem rows read from the store,
 * and lets the user filter that list, toggle, delete or open criteria, and open ads. loadItems
 * rebuilds the adapter from the store on every resume and on refreshAds, then reapplies the filter
 * mode kept in shared preferences under "filterBy"; onPause writes the mode back under the same
 * key. Menu actions from the adapter callbacks and from the context menu are routed to
 * handleCriteriaMenuItem or onAdMenuItemSelected. Activating a criteria is capped by
 * maxSearchCriteria, which the billing callback raises according to the subscription. Saving or
 * deleting a criteria also updates or cancels its job schedule before the list is reloaded.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.FilterMode;
import com.valneno.android.app.advertentiechecker.model.JobItem;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;
import com.valneno.android.app.advertentiechecker.util.SearchDefaults;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * An activity listing the search criteria together with their ads. Touching a
 * search criteria opens its {@link NotificationListActivity}. On devices with a
 * detail container, ad details are shown side-by-side in a second pane.
 */
public class NotificationsListActivity extends BaseAdActivity
        implements ActionModeCallback.ActionListener, NotificationsAdapter.ItemListener, SearchCriteriaActionModeCallback.ActionHandler {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean isTwoPane = false;

    /**
     * Cap on how many criteria may notify at once; it starts at 1 and only updateSubscriptionLimit
     * raises it, once billing reports a subscription.
     */
    private int maxSearchCriteria = 1;

    private BillingManager subscriptionManager = null;
    /**
     * Restored from preferences in loadItems and written back in onPause, so the chosen filter
     * survives leaving the screen.
     */
    private FilterMode filterMode = FilterMode.NONE;
    /**
     * Unfiltered rows from the last load. Filters build their lists from this, so clearing a
     * filter can restore every row.
     */
    private List<JobItem> criteriaItems = null;
    private RecyclerView criteriaList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_list);

        criteriaList = findViewById(R.id.searchcriteria_list);
        registerForContextMenu(criteriaList);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (findViewById(R.id.searchcriteria_detail_container) != null) {
            // If the detail container view is present, then the
            // activity should be in two-pane mode.
            isTwoPane = true;
        }

        NotificationsListActivity activity = this;
        // The billing manager calls back into updateSubscriptionLimit, so the limit changes only
        // after billing has reported its state.
        subscriptionManager = new BillingManager(this, activity::updateSubscriptionLimit);

        // This runs on every creation of the activity, so the mismatch warning can appear again,
        // for example after a rotation.
        checkScheduledJobs();
    }

    @Override
    protected void refreshAds() {
        loadItems();
    }

    private void updateSubscriptionLimit() {
        // Basic is checked first, so a user reported as subscribed to both plans gets 3, not
        // unlimited.
        if (subscriptionManager.isSubscribed("advertentiechecker.subscription.basic")) {
            maxSearchCriteria = 3;
        } else {
            if (subscriptionManager.isSubscribed("advertentiechecker.subscription.ultimate")) {
                maxSearchCriteria = Integer.MAX_VALUE;
            }
        }
    }

    private boolean canAddSearchCriteria() {
        // Counts the criteria that currently notify. With the default cap of 1, one active
        // criteria blocks activating a second.
        return getStore().getNotifyingSearchCriteria().size() < (maxSearchCriteria);
    }

    /* SearchCriteria */
    private void startSuggestionList(SearchCriteria searchCriteria) {
        Intent intent = new Intent(this, SuggestionListActivity.class);
        if (searchCriteria != null) {
            intent.putExtra("searchCriteria", searchCriteria);
        }
        startActivity(intent);
    }

    private NotificationsAdapter getCriteriaAdapter() {
        return (NotificationsAdapter)(criteriaList.getAdapter());
    }

    private void updateTitle() {
        // Uses the adapter's row count, so the title follows the filtered list and counts ad rows
        // as well as criteria rows.
        String title = MessageFormat.format(getString(R.string.notificationsTitle), criteriaList.getAdapter().getItemCount());
        setTitle(title);
    }

    // Warns when the number of pending jobs differs from the number stored in the database
    private void checkScheduledJobs () {
        JobScheduler jobScheduler = (JobScheduler)getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Compares every pending job of the app with the store's notifiable count. For example, 2
        // pending jobs against 3 notifiable criteria shows the dialog with 2 and 3.
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        int countDb = (int)getStore().countNotifiable();
        if (jobs.size() != countDb) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(MessageFormat.format(getString(R.string.scheduledTasksErrorMessage), jobs.size(), countDb));
            builder.setTitle(R.string.warning);
            // The OK button takes no action of its own and only dismisses the dialog.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onResume() {
        // The list is reloaded on each resume, so changes made in other activities show up when
        // the user returns.
        loadItems();
        cancelNotification();
        super.onResume();
    }

    private void cancelNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels whatever notification was posted with id 1.
        notificationManager.cancel(1);
    }

    private void loadItems() {
        criteriaItems = getStore().getListItems();
        // A fresh adapter gets the full list each time, and the filter below is then applied on
        // top of it.
        criteriaList.setAdapter(new NotificationsAdapter(this, criteriaItems));
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Enum.valueOf throws IllegalArgumentException if the stored string is not a FilterMode
        // name.
        filterMode = FilterMode.valueOf(sharedPref.getString("filterBy", FilterMode.NONE.name()));
        // filterResults updates the title itself through updateAdapter, so only the unfiltered
        // path calls updateTitle here.
        if (filterMode.equals(FilterMode.RESULTS)) {
            filterResults();
        } else {
            updateTitle();
        }
    }

    private void startAdList(SearchCriteria searchCriteria) {
        Intent intent = new Intent(this, AdListActivity.class);
        if (searchCriteria != null) {
            intent.putExtra("searchCriteria", searchCriteria);
        }
        startActivity(intent);
    }

    private void setFilter(FilterMode mode) {
        if (criteriaList != null && criteriaList.getAdapter() != null) {
            // Choosing the active mode again toggles it off. For example, selecting RESULTS while
            // at NONE filters the list, and selecting RESULTS again clears the filter. Only
            // RESULTS has a case in the switch.
            if (filterMode.equals(mode)) {
                clearFilter();
            } else {
                filterMode = mode;
                switch (filterMode) {
                    case RESULTS:
                        filterResults();
                        break;
                }
            }
        }
        // Invalidating the menu makes onPrepareOptionsMenu run again, so the check mark follows
        // filterMode.
        supportInvalidateOptionsMenu();
    }

    private void clearFilter() {
        filterMode = FilterMode.NONE;
        // Restores the rows kept from the last load, undoing any filtering.
        updateAdapter(criteriaItems);
    }


    private void filterResults() {
        List<JobItem> listItems = new ArrayList<JobItem>();
        for (JobItem item : criteriaItems) {
            switch (item.getType()) {
                // A criteria row stays only if the store counts at least one unread ad for it. Ad
                // rows are always kept, and rows of any other type are dropped.
                case SEARCHCRITERIA:
                    if (getStore().countUnreadAds(item.getData()) > 0) {
                        listItems.add(item);
                    }
                    break;
                case AD:
                    listItems.add(item);
                    break;
                default:
                    break;
            }
        }
        updateAdapter(listItems);
    }

    private void updateAdapter(List<JobItem> items) {
        NotificationsAdapter adapter = getCriteriaAdapter();
        // The existing adapter is refilled in place. The list scrolls to the top because the old
        // positions no longer match the new rows.
        adapter.clearItems();
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
        criteriaList.scrollToPosition(0);
        updateTitle();
    }

    /* Filter, Menu, etc */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.searchcriteria_toolbar, menu);
        // The filter action becomes visible only once criteriaItems has been loaded.
        if (criteriaItems != null) {
            MenuItem filter = menu.findItem(R.id.filter);
            filter.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        switch (filterMode) {
            case RESULTS:
                // Only RESULTS sets a check mark here; other modes leave the menu items as they
                // were inflated.
                menu.findItem(R.id.filter_results).setChecked(true);
                break;
            default:
                break;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == R.id.filter_results) {
            setFilter(FilterMode.RESULTS);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // apply() writes the preference asynchronously. loadItems reads it again on the next
        // resume.
        editor.putString("filterBy", filterMode.name());
        editor.apply();
        super.onPause();
    }

    @Override
    public boolean onMenuAction(MenuItem menuItem, Ad ad) {
        return onAdMenuItemSelected(menuItem, ad);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem, SearchCriteria searchCriteria) {
        return handleCriteriaMenuItem(menuItem, searchCriteria);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        Ad selectedAd;
        SearchCriteria selectedSearchCriteria;

        // Context menu items carry their subject in the item's intent. An ad extra is handled
        // before a criteria extra, and with neither present the method returns false.
        selectedAd = (Ad)item.getIntent().getSerializableExtra("ad");
        selectedSearchCriteria = (SearchCriteria)item.getIntent().getSerializableExtra("searchCriteria");

        if (selectedAd != null) {
            result = onAdMenuItemSelected(item, selectedAd);
        } else if (selectedSearchCriteria != null) {
            result = handleCriteriaMenuItem(item, selectedSearchCriteria);
        }

        return result;
    }

    /**
     * Returns true for the four known ids and false otherwise, so callers can report the item as
     * not handled.
     */
    private boolean handleCriteriaMenuItem(MenuItem item, SearchCriteria searchCriteria) {
        int itemId = item.getItemId();
        if (itemId == R.id.toggle) {
            toggleCriteria(searchCriteria);
        } else if (itemId == R.id.search) {
            startAdList(searchCriteria);
        } else if (itemId == R.id.delete) {
            deleteCriteria(searchCriteria);
        } else if (itemId == R.id.suggestionsByBol) {
            startSuggestionList(searchCriteria);
        } else {
            return false;
        }
        return true;
    }

    private void deleteCriteria(SearchCriteria criteria) {
        // The criteria's job is cancelled first, then its ads and the criteria itself are removed
        // from the store, and only then is the list reloaded.
        AdNotificationScheduler scheduler = new AdNotificationScheduler();
        scheduler.applyAction(this, criteria, AdNotificationScheduler.ScheduleAction.CANCEL);
        getStore().deleteAdsForCriteria(criteria);
        getStore().deleteSearchCriteria(criteria);
        loadItems();
        // Refreshes the options menu so it matches the reloaded list.
        invalidateOptionsMenu();
    }

    private void toggleCriteria(SearchCriteria criteria) {
        // Only activation is limited. Deactivating always succeeds, while activating at the cap
        // shows a toast and saves nothing.
        if (!criteria.isActive()) {
            if (!canAddSearchCriteria()) {
                Toast.makeText(this, R.string.subscriptionsMessage, Toast.LENGTH_LONG).show();
                return;
            }
            criteria.setActive(true);
        } else {
            criteria.setActive(false);
        }

        saveCriteria(criteria);
    }

    private void saveCriteria(SearchCriteria criteria) {
        // A null id means the criteria is not stored yet. The id returned by the insert is set on
        // the object, so later saves take the update path.
        if (criteria.getId() == null) {
            criteria.setId(getStore().insertSearchCriteria(criteria));
        } else {
            // Update detail
            Fragment detailFragment = getSupportFragmentManager().findFragmentById(R.id.searchcriteria_detail_container);
            // Only present in two-pane layouts, where the container may hold an ad's detail
            // instead. A criteria detail keeps its option in step with the new active state.
            if (detailFragment instanceof SearchCriteriaFragment) {
                ((SearchCriteriaFragment) detailFragment).setNotify(criteria.isActive());
            }
            getStore().updateSearchCriteria(criteria);
        }

        // The schedule is updated for both new and existing criteria, after the store write, using
        // the criteria's new active state.
        AdNotificationScheduler scheduler = new AdNotificationScheduler();
        scheduler.updateSchedule(this, criteria);

        // Reloads the list so the toggled state and the filter are shown again.
        refreshAds();
    }

    @Override
    public void onAdClicked(Ad ad) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The "openAdInApp" preference chooses between shareAd and openAdDetail;
        // SearchDefaults.searchTitleDefault is used when the preference is unset.
        boolean openInApp = sharedPref.getBoolean("openAdInApp", SearchDefaults.searchTitleDefault);

        if (openInApp) {
            shareAd(ad);
        } else {
            openAdDetail(ad);
        }
    }

    @Override
    public void onThumbnailClicked(Ad ad) {
        loadImages(ad);
    }

    private void openAdDetail(Ad ad) {
        // In two-pane mode the ad detail replaces whatever fragment the container holds, including
        // a criteria detail. Otherwise the ad opens in its own activity.
        if (isTwoPane) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("ad", ad);
            AdDetailFragment fragment = new AdDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.searchcriteria_detail_container, fragment)
                    .commit();
        } else {
            Intent intent = new Intent(this, AdDetailActivity.class);
            intent.putExtra("ad", ad);
            startActivity(intent);
        }
    }

    @Override
    public void onSearchCriteriaClicked(SearchCriteria searchCriteria) {
        Intent intent;
        // Both branches start NotificationListActivity. Only the single-pane branch checks for a
        // null criteria or id before reading it, while the two-pane branch calls getId directly.
        if (isTwoPane) {
            intent = new Intent(this, NotificationListActivity.class);
            intent.putExtra("searchCriteriaId", searchCriteria.getId());
        } else {
            intent = new Intent(this, NotificationListActivity.class);
            if (searchCriteria != null && searchCriteria.getId() != null) {
                intent.putExtra("searchCriteriaId", searchCriteria.getId());
            }
        }
        startActivity(intent);
    }
}
