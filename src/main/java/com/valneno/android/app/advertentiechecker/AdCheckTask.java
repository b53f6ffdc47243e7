/*
 * Checks one ad's bid in the background. doInBackground passes the first id to runCheck. runCheck
 * loads the ad from the repository and, when the connection rule allows, asks the price source for
 * a fresh value, which it stores only if it differs from the saved bid. Every run then writes the
 * ad id and a formatted summary into the default shared preferences, appends a ResultLog row and
 * notifies each listener registered on the static broadcaster. The connection rule comes from the
 * "connectionType" preference in the constructor and is reread on any preference change, because
 * the task registers itself as a change listener.
 */
package com.valneno.android.app.advertentiechecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.ResultLog;
import com.valneno.android.app.advertentiechecker.util.AdFetcher;
import com.valneno.android.app.advertentiechecker.util.NetworkUtils;
import com.valneno.android.app.advertentiechecker.db.AdRepository;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AdCheckTask extends AsyncTask<Integer, Void, Boolean> implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static, so a listener added once hears the results of every task instance, not just one.
     */
    private static final ListenerBroadcaster listeners = new ListenerBroadcaster();
    private AdFetcher priceSource;
    private Context context;
    /**
     * loadConnectionType overwrites this in the constructor, so no check ever runs with this
     * initial 0.
     */
    private int connectionType = 0;
    private AdRepository database;
    private SharedPreferences preferences = null;


    public AdCheckTask(Context context) {
        super();

        this.context = context;
        this.database = AdRepository.getInstance(context);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Registering here keeps connectionType in step with the settings while this task is
        // referenced.
        this.preferences.registerOnSharedPreferenceChangeListener(this);

        priceSource = PriceSourceFactory.create(context);

        loadConnectionType();
    }

    private boolean runCheck(Integer adId) {
        Ad ad = database.getAd(adId);
        boolean dataChanged = false;
        // When connection type 0 finds no network, nothing is fetched, but the run is still
        // summarised and logged as unchanged (result 0).
        if (isConnected()) {
            dataChanged = fetchBid(ad);
        }
        // Two separate edits, each applied asynchronously. The summary reads the ad's bid after
        // fetchBid, so it shows the new value when one was stored.
        preferences.edit().putInt("lastJob", adId).apply();
        preferences.edit()
                .putString("lastJobResults",
                        MessageFormat.format(context.getString(R.string.lastJobResultsBid),
                                ad.getTitle(),
                                ad.getBid(),
                                currentTimestamp()))
                .apply();
        // The history row's result is 1 for a changed bid and 0 otherwise. Its timestamp is taken
        // again, so it can differ by a second from the one in the summary.
        ResultLog searchResult = new ResultLog();
        searchResult.setTitle(ad.getTitle());
        searchResult.setResult(dataChanged ? 1 : 0);
        searchResult.setTimestamp(currentTimestamp());
        database.insertSearchResult(searchResult);

        // Listeners run on the worker thread inside doInBackground, so they all finish before
        // onPostExecute sees the result.
        listeners.onCheckComplete(dataChanged, ad);
        return dataChanged;
    }


    private String currentTimestamp() {
        // The pattern gives zero-padded, 24-hour text, so timestamps sort in time order when
        // compared as strings.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }

    private void loadConnectionType() {
        // The preference is stored as a string. The default "1" means a missing setting skips the
        // network check, and a non-numeric value makes parseInt throw NumberFormatException.
        String connectionTypeString = preferences.getString("connectionType", "1");
        connectionType = Integer.parseInt(connectionTypeString);
    }

    public static void addListener(CheckListener listener) {
        listeners.addListener(listener);
    }

    /**
     * Returns true only for a non-null value that is not equal to the stored bid. A null fetch
     * counts as no change and leaves the ad and the database untouched, and any textual
     * difference, even in case or spacing, counts as a change.
     */
    private Boolean fetchBid(Ad ad) {
        boolean dataChanged = false;
        String newValue = priceSource.fetchDescription(ad);
        if ((newValue != null) && (!newValue.equals(ad.getBid()))) {
            ad.setBid(newValue);
            database.updateAd(ad);
            dataChanged = true;
        }

        return dataChanged;
    }

    private boolean isConnected() {
        boolean connected;
        // Connection type 0 needs a network check, any other type always runs
        if (connectionType != 0) {
            connected = true;
        } else {

            connected = NetworkUtils.isConnected(context);

        }

        return connected;
    }

    public static void removeListener(CheckListener listener) {
        listeners.removeListener(listener);
    }

    @Override
    protected Boolean doInBackground(Integer... adId) {
        // Only the first id is checked and further arguments are ignored. Calling with no argument
        // throws. The result tells whether the bid changed.
        return runCheck(adId[0]);

    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Nothing is done with the result here; callers learn the outcome through CheckListener.
        super.onPostExecute(result);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any changed key triggers a reread, which just reparses the current connectionType value.
        loadConnectionType();
    }

    public interface CheckListener {
        void onCheckComplete(boolean dataChanged, Ad ad);
    }

    /**
     * Itself a CheckListener, so one completion call fans out to every registered listener.
     */
    public static class ListenerBroadcaster implements CheckListener {

        /**
         * Single add and remove calls are synchronized; dispatch walks a copy.
         */
        private List<CheckListener> listeners = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onCheckComplete(boolean dataChanged, Ad ad) {
            // Listeners are called on the background thread that ran the check, over a copy so that
            // adding or removing a listener meanwhile does not break the loop.
            for (CheckListener listener : new ArrayList<>(listeners)) {
                listener.onCheckComplete(dataChanged, ad);
            }
        }

        public void addListener(CheckListener listener) {
            listeners.add(listener);
        }

        public void removeListener(CheckListener listener) {
            // List.remove drops only the first equal entry, so a listener added twice must be
            // removed twice to stop all its calls.
            listeners.remove(listener);
        }
    }


}
