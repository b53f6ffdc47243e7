/*
 * Keeps the system JobScheduler in line with an ad's settings. Each ad maps to one periodic,
 * persisted job whose id is the ad id and whose extras carry that id as "adId";
 * AdBidNotificationJobService runs it. syncJob picks CREATE for an enabled ad and CANCEL
 * otherwise. applyAction dispatches to scheduling, to cancelling, or, for UPDATE, to cancel
 * followed by schedule.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.valneno.android.app.advertentiechecker.model.Ad;

import java.util.List;

public class AdScheduler {

    enum JobAction {
        CANCEL,
        CREATE,
        UPDATE
    }

    private void buildJob(Context context, ComponentName jobService, Ad ad) {
        JobInfo.Builder jobBuilder = new JobInfo.Builder(ad.getId(), jobService);
        // Interval is stored in minutes
        int intervalMillis = ad.getInterval() * 60 * 1000;
        jobBuilder.setPeriodic(intervalMillis);
        // Persisted jobs survive a device reboot.
        jobBuilder.setPersisted(true);

        PersistableBundle pb = new PersistableBundle();
        pb.putInt("adId", ad.getId());
        jobBuilder.setExtras(pb);

        JobScheduler jobScheduler = getJobScheduler(context);
        // Scheduling with an id already in use replaces that job, so CREATE on an ad that already
        // has a job also refreshes its interval.
        jobScheduler.schedule(jobBuilder.build());

    }

    private void cancelJob(Context context, Ad ad) {
        JobScheduler jobScheduler = getJobScheduler(context);
        // Only this app's pending jobs are scanned, and cancel runs only for the one carrying the
        // ad's id. Cancelling an ad that has no job does nothing.
        List<JobInfo> runningJobs = jobScheduler.getAllPendingJobs();
        int jobId = ad.getId();
        for (JobInfo jobInfo : runningJobs) {
            if(jobId == jobInfo.getId()){
                jobScheduler.cancel(jobInfo.getId());
            }
        }
    }

    private void scheduleJob(Context context, Ad ad) {
        String packageName = context.getPackageName();
        ComponentName jobService = new ComponentName(packageName, AdBidNotificationJobService.class.getName());

        buildJob(context, jobService, ad);
    }

    /**
     * Protected, so a subclass can override where the scheduler instance comes from.
     */
    protected JobScheduler getJobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private void updateJob(Context context, Ad ad) {
        cancelJob(context,ad);
        scheduleJob(context,ad);
    }

    public void syncJob(Context context, Ad ad){
        JobAction action = ad.getEnabled() ? JobAction.CREATE : JobAction.CANCEL;
        applyAction(context, ad, action);
    }

    public void applyAction(Context context, Ad ad, JobAction action) {
        switch (action) {
            case CANCEL:
                cancelJob(context, ad);
                break;
            case CREATE:
                scheduleJob(context, ad);
                break;
            case UPDATE:
                updateJob(context, ad);
                break;
        }
    }

}
