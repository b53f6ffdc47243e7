/*
 * Shows the saved search criteria in a RecyclerView and lets the user open, create, toggle,
 * search, delete or get suggestions for each one, either in a side detail pane or in separate
 * activities. The list mode comes from the "scl_mode" intent extra or saved state, and it decides
 * the row layout, the menu items and where a tapped row leads. The full list is reloaded from the
 * store on every resume and after each save or delete, and the adapter is replaced each time. A
 * results filter, stored in shared preferences under "filterBy", can narrow the list to criteria
 * that have unread ads. The number of criteria that may notify is capped by maxCriteria, which
 * depends on the subscription.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valneno.android.app.advertentiechecker.model.FilterMode;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * An activity representing a list of adSearchCriteria. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched,
 * lead to a {@link SearchCriteriaDetailActivity} representing
 * item details. On tablets, the activity presents the list of items and
 * item details side-by-side using two vertical panes.
 */
public class SearchCriteriaListActivity extends SearchCriteriaActivity
    implements SearchCriteriaRegistry.Listener, SearchCriteriaActionModeCallback.ActionHandler {

  /**
   * Its callback raises maxCriteria through updateSubscriptionLimit.
   */
  private BillingManager subscriptionHelper;
    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean detailPaneEnabled = false;

    /**
     * Limit on notifying criteria that canAddCriteria checks; it stays 1 unless a subscription is
     * found.
     */
    private int maxCriteria = 1;

    /**
     * Current list filter; onPause saves it under "filterBy", and reloadCriteria and onResume read
     * it back.
     */
    private FilterMode filterMode = FilterMode.NONE;

    private ListMode listMode = ListMode.SEARCH_CRITERIA;

    /**
     * Full, unfiltered criteria from the store; null until reloadCriteria runs, so filtering and
     * resetting must not happen before that.
     */
    private List<SearchCriteria> criteriaList = null;

    /**
     * Called back through the SearchCriteriaRegistry listener registered in onCreate; a new
     * AdNotifier is built for each finished check.
     */
    @Override
    public void onCheckFinished(int numberOfNewAds, SearchCriteria criteria) {
        AdNotifier notifier = new AdNotifier(this);
        notifier.showNotification(this, numberOfNewAds, criteria);
    }

    private RecyclerView recyclerView = null;

    /**
     * Choosing the active filter again toggles it off and shows the whole list. Only RESULTS
     * narrows the list; other modes are just stored. The menu is always invalidated so
     * onPrepareOptionsMenu can update the check mark.
     */
    private void applyFilter(FilterMode filterMode) {
      if (recyclerView != null && recyclerView.getAdapter() != null) {
        if (this.filterMode.equals(filterMode)) {
          resetFilter();
        } else {
          this.filterMode = filterMode;
          if (filterMode == FilterMode.RESULTS) {
            filterWithResults();
          }
        }
      }
      supportInvalidateOptionsMenu();
    }

    /**
     * Keeps only criteria whose unread ad count is above zero. Example: three criteria with 0, 2
     * and 5 unread ads give a list of two, and the title then shows 2.
     */
    private void filterWithResults() {
      List<SearchCriteria> filteredList = new ArrayList<>();
      for (SearchCriteria criteria : criteriaList) {
        if (this.getStore().countUnreadAds(criteria.getId()) > 0) {
          filteredList.add(criteria);
        }
      }
      showCriteria(filteredList);
    }

    private void resetFilter() {
      this.filterMode = FilterMode.NONE;
      showCriteria(criteriaList);
    }

    /**
     * Refills the existing adapter in place instead of replacing it, scrolls back to the top and
     * recounts the title from the adapter, so the title matches what is shown.
     */
    private void showCriteria(List<SearchCriteria> criteriaList) {
      SearchCriteriaAdapter adapter = getCriteriaAdapter();
      adapter.clearCriteria();
      adapter.addCriteria(criteriaList);
      adapter.notifyDataSetChanged();
      recyclerView.scrollToPosition(0);
      updateTitle();
    }

    /**
     * Represents an item and detail view in the {@link SearchCriteriaListActivity}.
     */
    public class SearchCriteriaAdapter
        extends RecyclerView.Adapter<SearchCriteriaAdapter.CriteriaViewHolder> {

      /**
       * The adapter's own list, filled from the given list rather than shared with it, so clearing
       * it does not empty criteriaList.
       */
      private final List<SearchCriteria> criteria = new ArrayList<>();

        SearchCriteriaAdapter(List<SearchCriteria> criteriaList) {
          criteria.addAll(criteriaList);
        }

        private void onItemClick(SearchCriteria criteria, View view) {
          openDetail(criteria);
        }

        /**
         * Opens the contextual action mode for the pressed row; the "showSuggestions" preference
         * defaults to true. Returning true consumes the long press.
         */
        private boolean onItemLongClick(SearchCriteria criteria, View view) {
          SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SearchCriteriaListActivity.this);
          Boolean showSuggestions = sharedPref.getBoolean("showSuggestions", true);
          startActionMode(new SearchCriteriaActionModeCallback(SearchCriteriaListActivity.this, criteria, showSuggestions));
          return true;
        }

        public void addCriteria(List<SearchCriteria> criteriaList) {
          criteria.addAll(criteriaList);
        }

        void clearCriteria() {
          criteria.clear();
        }

        @Override
        public int getItemCount() {
            return criteria.size();
        }

        class CriteriaViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            View itemLayout;
            TextView infoText;
            TextView titleText;

            CriteriaViewHolder(View view) {
                super(view);
                this.thumbnail = view.findViewById(R.id.thumbnail);
                this.itemLayout = view.findViewById(R.id.itemLayout);
                this.infoText = view.findViewById(R.id.info);
                this.titleText = view.findViewById(R.id.title);
            }
        }

        /**
         * Reloads everything from the store through the activity, which sets a new adapter on the
         * RecyclerView, so this adapter is no longer shown after the call.
         */
        void refreshCriteria(SearchCriteria savedSearchCriteria) {
          SearchCriteriaListActivity.this.reloadCriteria();
        }

        /**
         * Appends at the end; indexOf finds the first element equal to the new one, and that
         * position is what gets announced.
         */
        void insertCriteria(SearchCriteria savedSearchCriteria) {
            criteria.add(savedSearchCriteria);
            int pos = criteria.indexOf(savedSearchCriteria);
            if (pos >= 0) {
                notifyItemInserted(pos);
            }
        }

        @Override
        @NonNull
        public CriteriaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.searchcriteria_list_content, parent, false);
            return new CriteriaViewHolder(view);
        }

        /**
         * NEW and SEARCH_CRITERIA rows show "name | unread count text" on the info line with the
         * criteria summary as title. NOTIFICATION swaps them: the info line shows "name | summary"
         * and the title shows the count text.
         */
        private void bindDetails(CriteriaViewHolder holder, SearchCriteria searchCriteria, int results) {
          String summary = null;
          switch (listMode)
          {
            case NEW:
            case SEARCH_CRITERIA:
              summary = MessageFormat.format(getString(R.string.notificationSearchCriteria), results);
              holder.infoText.setText(String.format("%s | %s", searchCriteria.getName(), summary));
              holder.titleText.setText(searchCriteria.getSummary());
              break;
            case NOTIFICATION:
              summary = MessageFormat.format(getString(R.string.notificationSearchCriteria), results);
              holder.infoText.setText(String.format("%s | %s", searchCriteria.getName(), searchCriteria.getSummary()));
              holder.titleText.setText(summary);
              break;
          }
        }

        /**
         * Queries the store for the unread count each time a row is bound. Listeners are set again
         * on every bind because holders are recycled, so each lambda must capture the current
         * item.
         */
        @Override
        public void onBindViewHolder(@NonNull CriteriaViewHolder holder, int position) {
          SearchCriteria current = criteria.get(position);
          long results = getStore().countUnreadAds(current.getId());
          // Notifying criteria get the enabled icon and a bold title. The else branch resets both,
          // since a recycled holder may still carry the bold style.
          if (current.isNotify()) {
            holder.thumbnail.setBackgroundResource(R.drawable.notification_enabled48x48);
            holder.titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
          } else {
            holder.thumbnail.setBackgroundResource(R.drawable.notification_disabled48x48);
            holder.titleText.setTypeface(Typeface.DEFAULT);
          }
          bindDetails(holder, current, (int) results);
          holder.itemLayout.setOnClickListener(view -> onItemClick(current, view));
          holder.itemLayout.setOnLongClickListener(view -> onItemLongClick(current, view));
        }
    }

    /**
     * Cast holds only because reloadCriteria is the only place that sets an adapter on the list.
     */
    private SearchCriteriaAdapter getCriteriaAdapter() {
        return ((SearchCriteriaAdapter) recyclerView.getAdapter());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchcriteria_list);
        recyclerView = findViewById(R.id.searchcriteria_list);
        registerForContextMenu(recyclerView);
        Toolbar toolbar = findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);

        FloatingActionButton floatingActionButton = findViewById(R.id.fabAction);
		floatingActionButton.setImageResource(android.R.drawable.ic_input_add);
        floatingActionButton.setOnClickListener(view ->
            this.onFabClick(view)
        );

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Two-pane mode is detected only from whether the loaded layout contains the detail
        // container.
        if (findViewById(R.id.searchcriteria_detail_container) != null) {
            // If the detail container view is present, then the
            // activity should be in two-pane mode.
            detailPaneEnabled = true;
        }

        // Paired with removeListener in onDestroy.
        SearchCriteriaRegistry.addListener(this);
        this.subscriptionHelper = new BillingManager(this, () -> {
          updateSubscriptionLimit();
        });

      // reloadCriteria runs here only when extras exist; onResume reloads in every case anyway.
      // NEW opens an empty editor at once; NOTIFICATION cancels the notification only when the
      // "source" extra is present.
      if (getIntent() != null && getIntent().getExtras() != null) {
        listMode = (ListMode) getIntent().getExtras().get("scl_mode");
        reloadCriteria();
        if (this.listMode == ListMode.NEW) {
          openNewCriteria();
        } else if (this.listMode == ListMode.NOTIFICATION && getIntent().hasExtra("source")) {
          cancelNotification();
        }
      }

      // Runs on every creation and warns if the pending jobs and notifying criteria do not match.
      checkPendingJobs();
    }

    /**
     * Basic is checked before ultimate and yields 3; ultimate removes the limit. With neither,
     * maxCriteria keeps its previous value.
     */
    private void updateSubscriptionLimit() {
      if (this.subscriptionHelper.isSubscribed("advertentiechecker.subscription.basic")) {
        this.maxCriteria = 3;
      } else if (this.subscriptionHelper.isSubscribed("advertentiechecker.subscription.ultimate")) {
        this.maxCriteria = Integer.MAX_VALUE;
      }
    }

    /**
     * FilterMode.valueOf throws if the stored "filterBy" text is not a FilterMode name. The
     * RESULTS filter is applied only in NOTIFICATION mode; in other modes the title counts the
     * full list.
     */
    private void reloadCriteria() {
      criteriaList = getStore().getAllSearchCriteria();
      recyclerView.setAdapter(new SearchCriteriaAdapter(criteriaList));
      this.filterMode = FilterMode.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("filterBy", FilterMode.NONE.name()));
      if (this.filterMode.equals(FilterMode.RESULTS) && this.listMode.equals(ListMode.NOTIFICATION)) {
        filterWithResults();
      } else {
        updateTitle();
      }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.searchcriteria_toolbar, menu);

      // SEARCH_CRITERIA changes nothing, so the items stay as the menu resource inflates them. The
      // filter item appears only after the list has been loaded.
      switch (this.listMode) {
        case NEW:
          if (detailPaneEnabled) {
            // only show the save and search buttons in multi-pane mode
            menu.findItem(R.id.saveSearchCriteria).setVisible(true);
            menu.findItem(R.id.search).setVisible(true);
          }
          break;
        case NOTIFICATION:
          if (criteriaList != null) {
            menu.findItem(R.id.filter).setVisible(true);
          }
          break;
      }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate, so registry callbacks do not reach a destroyed
        // activity.
        SearchCriteriaRegistry.removeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.filter_results) {
        applyFilter(FilterMode.RESULTS);
        return true;
      }
        return super.onOptionsItemSelected(item);
    }

  @Override
  protected void onPause() {
    // apply writes asynchronously, and onResume and reloadCriteria read the value back from the
    // same preferences.
    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("filterBy", filterMode.name()).apply();
    super.onPause();
  }

  @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
      // Only sets the check mark; the menu is rebuilt after applyFilter invalidates it.
      if (this.filterMode == FilterMode.RESULTS) {
        menu.findItem(R.id.filter_results).setChecked(true);
      }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Uses the same "scl_mode" key as the launching intent extra, so the mode survives
        // recreation.
        this.listMode = (ListMode) savedInstanceState.getSerializable("scl_mode");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // reloadCriteria reads the same preference again and rebuilds the adapter, so every resume
        // shows fresh store data.
        filterMode = FilterMode.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("filterBy", FilterMode.NONE.name()));
        reloadCriteria();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("scl_mode", this.listMode);
        super.onSaveInstanceState(outState);
    }

    private void onFabClick(View view) {
        openNewCriteria();
    }

    private void refreshAdapterItem(SearchCriteria searchCriteria) {
        getCriteriaAdapter().refreshCriteria(searchCriteria);
    }

    /**
     * Cancels only the notification with id 1.
     */
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
    }

    private void updateTitle() {
        // Counts the adapter, so with a filter active the title shows the filtered number.
        setTitle(MessageFormat.format(getString(R.string.searchCriteriaTitle), recyclerView.getAdapter().getItemCount()));
    }

    /**
     * Compares every pending job of this app with the number of notifying criteria. Example: 2
     * pending jobs but 3 notifying criteria shows a warning built from 2 and 3; equal counts show
     * nothing.
     */
    private void checkPendingJobs() {
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        int enabledCriteria = (int) getStore().countNotifiable();
        if (jobs.size() != enabledCriteria) {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setMessage(MessageFormat.format(getString(R.string.scheduledTasksErrorMessage), jobs.size(), enabledCriteria));
          builder.setTitle(R.string.warning);
          builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
          });
          builder.create().show();
        }
    }

    public enum ListMode {
        NEW,
        SEARCH_CRITERIA,
        NOTIFICATION
    }

    /**
     * Two-pane NOTIFICATION still starts NotificationListActivity; other two-pane modes load
     * SearchCriteriaFragment into the pane and return before startActivity. In single-pane mode
     * only SEARCH_CRITERIA opens the detail activity; NEW and NOTIFICATION open
     * NotificationListActivity.
     */
    private void openDetail(SearchCriteria searchCriteria) {
        Intent intent;
        if (detailPaneEnabled) {
            switch (this.listMode) {
                case NOTIFICATION:
                    intent = new Intent(this, NotificationListActivity.class);
                    intent.putExtra("searchCriteriaId", searchCriteria.getId());
                    break;
                default:
                    showToolbarItems();
                    // In two-pane mode, show the detail view in this activity
                    // by adding or replacing the detail fragment using a
                    // fragment transaction.
                    Bundle arguments = new Bundle();
                    // The id goes in only when present; with no id the fragment gets empty
                    // arguments.
                    if (searchCriteria != null && searchCriteria.getId() != null) {
                        arguments.putInt("searchCriteriaId", searchCriteria.getId());
                    }
                    Fragment fragment = new SearchCriteriaFragment();
                    fragment.setArguments(arguments);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.searchcriteria_detail_container, fragment)
                            .commit();
                    return;
            }
        } else {
            intent = new Intent(this, listMode == ListMode.SEARCH_CRITERIA ? SearchCriteriaDetailActivity.class : NotificationListActivity.class);
            if (searchCriteria != null && searchCriteria.getId() != null) {
                intent.putExtra("searchCriteriaId", searchCriteria.getId());
            }
        }
        startActivity(intent);
    }

    /**
     * Null checks are needed because the toolbar menu may not contain these items yet.
     */
    private void showToolbarItems() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar.getMenu().findItem(R.id.saveSearchCriteria) != null) {
            toolbar.getMenu().findItem(R.id.saveSearchCriteria).setVisible(true);
        }
        if (toolbar.getMenu().findItem(R.id.search) != null) {
            toolbar.getMenu().findItem(R.id.search).setVisible(true);
        }
    }

    /**
     * The fragment and activity get no "searchCriteriaId", unlike openDetail.
     */
    private void openNewCriteria() {
        if (detailPaneEnabled) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a fragment transaction.
            Bundle arguments = new Bundle();
            Fragment fragment = new SearchCriteriaFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.searchcriteria_detail_container, fragment)
                    .commit();
            showToolbarItems();
        } else {
            Intent intent = new Intent(this, SearchCriteriaDetailActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Example: with the default limit of 1 and one notifying criterion, 1 < 1 is false and
     * enabling another is refused.
     */
    private boolean canAddCriteria() {
      return this.getStore().getNotifyingSearchCriteria().size() < maxCriteria;
    }

    @Override
    protected void onCriteriaSaved(SearchCriteria savedSearchCriteria) {
      // Criteria without an id are appended to the adapter; saved ones trigger a full reload
      // through refreshCriteria.
      if (savedSearchCriteria.getId() == null) {
        this.getCriteriaAdapter().insertCriteria(savedSearchCriteria);
      } else {
        this.getCriteriaAdapter().refreshCriteria(savedSearchCriteria);
      }
    }

//==================== Search Criteria action mode callback interface methods ================================

    private void openSuggestions(SearchCriteria searchCriteria) {
      Intent intent = new Intent(this, SuggestionListActivity.class);
      if (searchCriteria != null) {
        intent.putExtra("searchCriteria", searchCriteria);
      }
      startActivity(intent);
    }

    /**
     * Only turning notification on checks the limit; turning it off always goes through. When the
     * limit is reached a toast is shown and nothing is saved.
     */
    private void toggleNotification(SearchCriteria searchCriteria) {

      Boolean notify = null;
      if (!searchCriteria.isNotify()) {
        if (!this.canAddCriteria()) {
          Toast.makeText(SearchCriteriaListActivity.this,
              R.string.subscriptionsMessage,
              Toast.LENGTH_LONG).show();
          return;
        }
        notify = true;
      }
      if (notify == null) {
        notify = false;
      }
      searchCriteria.setNotify(notify);
      saveCriteria(searchCriteria);
    }

    /**
     * For notifying criteria the registry task runs with the id, and the list is reloaded only
     * when it reports new ads. Other criteria open AdListActivity with the criteria object as
     * extra.
     */
    private void openResults(SearchCriteria searchCriteria) {
      if (searchCriteria.isNotify()) {
        new SearchCriteriaRegistry(this) {
          @Override
          protected void onPostExecute(Boolean foundNewAds) {
            if (foundNewAds) {
              getCriteriaAdapter().refreshCriteria(searchCriteria);
            }
          }
        }.execute(searchCriteria.getId());
      } else {
        Intent intent = new Intent(SearchCriteriaListActivity.this, AdListActivity.class);
        intent.putExtra("searchCriteria", searchCriteria);
        startActivity(intent);
      }
    }

    /**
     * The schedule is cancelled first, then the criteria and its ads are deleted, then the list
     * and menu are rebuilt.
     */
    private void deleteCriteria(SearchCriteria searchCriteria) {

        AdNotificationScheduler scheduler = new AdNotificationScheduler();
        scheduler.applyAction(this, searchCriteria, AdNotificationScheduler.ScheduleAction.CANCEL);
        getStore().deleteSearchCriteria(searchCriteria);
        getStore().deleteAdsForCriteria(searchCriteria);
        reloadCriteria();
        invalidateOptionsMenu();
    }

    /**
     * Returns false for unknown items so the caller can handle them.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item, SearchCriteria searchCriteria) {
      if (item.getItemId() == R.id.toggle) {
        toggleNotification(searchCriteria);
      } else if (item.getItemId() == R.id.search) {
        openResults(searchCriteria);
      } else if (item.getItemId() == R.id.delete) {
        deleteCriteria(searchCriteria);
      } else if (item.getItemId() == R.id.suggestionsByBol) {
        openSuggestions(searchCriteria);
      } else {
        return false;
      }
      return true;
    }

    private void saveCriteria(SearchCriteria searchCriteria) {
      // A new criteria gets the id returned by the store insert. For an existing one, an open
      // detail fragment has its notify flag synced before the store update.
      if (searchCriteria.getId() == null) {
        searchCriteria.setId(getStore().insertSearchCriteria(searchCriteria));
      } else {
      SearchCriteriaFragment fragment =
          (SearchCriteriaFragment) getSupportFragmentManager()
                  .findFragmentById(R.id.searchcriteria_detail_container);
      if (fragment != null) {
        fragment.setNotify(searchCriteria.isNotify());
      }
        getStore().updateSearchCriteria(searchCriteria);
      }
      // The schedule is updated for new and existing criteria alike, and only after the id is set
      // and the store written; then the list is reloaded.
      AdNotificationScheduler scheduler = new AdNotificationScheduler();
      scheduler.updateSchedule(this, searchCriteria);
      refreshAdapterItem(searchCriteria);
    }
}
