/*
 * Restores scheduled checks after the app package is replaced. On that broadcast, if the job
 * scheduler holds no pending jobs, it walks the stored job items and loads each ad or search
 * criteria by id from AdRepository. It recreates a job only for those marked as notifying, using
 * AdScheduler for ads and AdNotificationScheduler for search criteria.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valneno.android.app.advertentiechecker.db.AdRepository;
import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.JobItem;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;

import java.util.List;

public class AdNotificationJobBootReceiver extends BroadcastReceiver {

    private static final IntentFilter PACKAGE_REPLACED_FILTER = new IntentFilter();

    private void rescheduleAllJobs(Context context) {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // If any job is still pending, nothing is recreated and the existing schedules stay as
        // they are.
        if (js.getAllPendingJobs().isEmpty()) {
            AdRepository repository = AdRepository.getInstance(context);
            List<JobItem> items = repository.getListItems();
            if (items != null && !items.isEmpty())
                for (JobItem jobItem : items) {
                    int id = jobItem.getId();
                    // Item types other than AD and SEARCHCRITERIA are skipped.
                    switch (jobItem.getType()) {
                        case AD:
                            Ad ad = repository.getAd(id);
                            rescheduleAdJob(context, ad);
                            break;
                        case SEARCHCRITERIA:
                            SearchCriteria sc = repository.getSearchCriteria(id);
                            rescheduleSearchJob(context, sc);
                            break;
                    }
                }
        }
    }

    private void rescheduleAdJob(Context context, Ad ad) {
        if (ad.isNotifying())
            new AdScheduler().applyAction(context, ad, AdScheduler.JobAction.CREATE);
    }

    private void rescheduleSearchJob(Context context, SearchCriteria sc) {
        if (sc.isNotifying())
            new AdNotificationScheduler().applyAction(context, sc, AdNotificationScheduler.ScheduleAction.CREATE);
    }

    static {
        PACKAGE_REPLACED_FILTER.addAction(Intent.ACTION_MY_PACKAGE_REPLACED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED))
            rescheduleAllJobs(context);
    }
}
