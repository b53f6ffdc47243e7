/*
 * Runs one saved search in the background and reports what it found. Given a search id, the task
 * fetches listings when allowed to and stores ads not seen before. It records the outcome in
 * preferences and as a ResultLog, then notifies every listener held in one static ListenerRegistry
 * shared by all task instances. Search settings come from shared preferences, loaded at
 * construction and reloaded on every preference change.
 */
package com.valneno.android.app.advertentiechecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.ResultLog;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;
import com.valneno.android.app.advertentiechecker.util.AdSearcher;
import com.valneno.android.app.advertentiechecker.util.NetworkUtils;
import com.valneno.android.app.advertentiechecker.util.SearchDefaults;
import com.valneno.android.app.advertentiechecker.db.AdRepository;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Fires search result updates
 */
public class SearchCriteriaRegistry extends AsyncTask<Integer, Void, Boolean> implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Called on the search task's background thread once per finished search; newAdCount counts
     * only the ads newly stored by that search.
     */
    public interface Listener {
        void onCheckFinished(int newAdCount, SearchCriteria searchCriteria);
    }

    /**
     * Fans one callback out to all registered listeners. Notifying takes the read lock, while add
     * and remove take the write lock. A listener must therefore not add or remove itself from
     * inside onCheckFinished on the same thread: a held read lock cannot be upgraded, so the write
     * lock would wait forever.
     */
    public static class ListenerRegistry implements Listener {
        private final List<Listener> listeners = new ArrayList<>();
        private ReadWriteLock lock = new ReentrantReadWriteLock();

        public void addListener(Listener l) {
            lock.writeLock().lock();
            try {
                // Duplicates are kept, so a listener added twice is called twice; remove drops one
                // occurrence.
                listeners.add(l);
            } finally {
                lock.writeLock().unlock();
            }
        }

        public void removeListener(Listener l) {
            lock.writeLock().lock();
            try {
                listeners.remove(l);
            } finally {
                lock.writeLock().unlock();
            }
        }

        @Override
        public void onCheckFinished(int newAdCount, SearchCriteria searchCriteria) {
            lock.readLock().lock();
            try {
                for (Listener l : listeners) {
                    l.onCheckFinished(newAdCount, searchCriteria);
                }
            } finally {
                lock.readLock().unlock();
            }
        }
    }

    private static final ListenerRegistry registry = new ListenerRegistry();

    private Context context;
    private AdRepository repository;
    private AdSearcher searcher;
    private int connectionType = 0;
    private int resultLimit = 30;
    private boolean filterOnTitle = false;
    private SharedPreferences preferences = null;
    private boolean showPaidAds = false;

    public SearchCriteriaRegistry(Context c) {
        context = c;
        repository = AdRepository.getInstance(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This registration makes onSharedPreferenceChanged reload the settings, including after
        // this class's own writes in runSearch.
        preferences.registerOnSharedPreferenceChangeListener(this);
        searcher = new AdSearcher(context);
        loadPreferences();
    }

    public static void addListener(Listener l) {
        registry.addListener(l);
    }

    public static void removeListener(Listener l) {
        registry.removeListener(l);
    }

    /**
     * Only the first id is used; execute must receive at least one id, or id[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    protected Boolean doInBackground(Integer... id) {
        // True when the search stored new ads.
        return runSearch(id[0]);
    }

    @Override
    protected void onPostExecute(Boolean v) {
        super.onPostExecute(v);
    }

    private boolean runSearch(Integer id) {
        SearchCriteria crit = repository.getSearchCriteria(id);
        int newAdCount = 0;
        // Without a connection nothing is fetched, yet a result of 0 is still recorded and
        // listeners are still notified.
        if (isConnected()) {
            newAdCount = fetchNewAds(crit);
        }
        // Saves the last search id and a summary built from the lastJobResults pattern, with the
        // search name, new-ad count and timestamp as arguments 0, 1 and 2.
        preferences.edit().putInt("lastJob", id).apply();
        preferences.edit().putString("lastJobResults", MessageFormat.format(context.getString(R.string.lastJobResults), crit.getName(), newAdCount, currentTimestamp())).apply();
        ResultLog result = new ResultLog();
        result.setSearchName(crit.getName());
        result.setNumberOfResults(newAdCount);
        result.setTimestamp(currentTimestamp());
        repository.insertSearchResult(result);
        registry.onCheckFinished(newAdCount, crit);
        return newAdCount > 0;
    }

    private String currentTimestamp() {
        // Formats the current time to the second, with 24-hour hours, in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date());
    }

    private void loadPreferences() {
        // These list values are stored as strings, so they are parsed; a non-numeric value throws
        // NumberFormatException.
        connectionType = Integer.parseInt(preferences.getString("connectionType", "1"));
        filterOnTitle = preferences.getBoolean("filterOnTitle", SearchDefaults.defaultFalse);
        resultLimit = Integer.parseInt(preferences.getString("numberOfResults", "30"));
        showPaidAds = preferences.getBoolean("showPaidAds", SearchDefaults.searchFlagDefault);
    }

    private int fetchNewAds(SearchCriteria crit) {
        int newAdCount = 0;
        List<Ad> ads = searcher.fetchListings(context, crit, resultLimit,showPaidAds);
        if (ads != null && ads.size() > 0) {
            for (Ad a : ads) {
                // An ad counts as new only if the repository lacks it and, with title filtering
                // on, no stored ad has its title; of 30 fetched ads with 28 already known, 2 are
                // stored and 2 is returned.
                if (!repository.adExists(a) && !isTitleDuplicate(a)) {
                    // Links the stored ad to the search that found it before insertion.
                    a.setSearchCriteriaId(crit.getId());
                    repository.insertAd(a);
                    newAdCount++;
                }
            }
        }
        return newAdCount;
    }

    private boolean isTitleDuplicate(Ad a) {
        if (filterOnTitle && repository.adTitleExists(a)) {
            return true;
        }
        return false;
    }

    // Only connection type 0 requires a connectivity check
    private boolean isConnected() {
        boolean result = true;
        if (connectionType == 0) {
            result = NetworkUtils.isConnected(context);
        }
        return result;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        loadPreferences();
    }
}
