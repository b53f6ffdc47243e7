/*
 * A scheduled job that runs a SearchCriteriaRegistry check for the search criteria id in the job
 * extras and shows a notification through AdNotifier when results are found. The service registers
 * as a static registry listener in onCreate and unregisters in onDestroy. The notifier is also
 * created in onCreate, before any check can report.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;

import com.valneno.android.app.advertentiechecker.model.SearchCriteria;

public class AdNotificationJobService extends JobService implements SearchCriteriaRegistry.Listener, SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public void onCheckFinished(int totalResults, SearchCriteria sc) {
        if (totalResults > 0) {
            notifier.showNotification(this, totalResults, sc);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SearchCriteriaRegistry.addListener(this);
        notifier = new AdNotifier(this);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // A missing extra reads as 0.
        int searchCriteriaId = params.getExtras().getInt("searchCriteriaId");

        new SearchCriteriaRegistry(this) {

            @Override
            protected void onPostExecute(Boolean jobHasChanged) {
                // A reschedule is requested only when the task reports no change.
                jobFinished(params, !jobHasChanged);
            }
        }.execute(searchCriteriaId);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SearchCriteriaRegistry.removeListener(this);
    }

    private AdNotifier notifier = null;
}
