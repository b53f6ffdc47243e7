/*
 * Decides per search criteria whether its background job should exist and creates, replaces or
 * removes it through the system JobScheduler. updateSchedule turns the criteria's notifying flag
 * into CREATE or CANCEL; other callers can pass UPDATE to applyAction. Scheduling builds a
 * periodic, persisted job for AdNotificationJobService and stores the criteria id in the job's
 * extras. Besides the system scheduler, no state is kept between calls.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.valneno.android.app.advertentiechecker.model.SearchCriteria;

import java.util.List;

/**
 * Keeps one periodic JobScheduler job per search criteria, using the criteria id as the job id.
 */
public class AdNotificationScheduler {

    /**
     * updateSchedule only picks CREATE or CANCEL; UPDATE reaches applyAction only from other
     * callers.
     */
    enum ScheduleAction {
        CREATE,
        CANCEL,
        UPDATE
    }

    private void buildJob(Context context, ComponentName jobService, SearchCriteria searchCriteria) {
        JobInfo.Builder jobBuilder = new JobInfo.Builder(searchCriteria.getId(), jobService);
        // Update frequency is stored in minutes
        long intervalMillis = searchCriteria.getUpdateFrequency() * 60 * 1000L;
        // For an update frequency of 15 the interval is 15 * 60 * 1000 = 900000 ms.
        jobBuilder.setPeriodic(intervalMillis);
        // The job is kept across device reboots.
        jobBuilder.setPersisted(true);

        PersistableBundle pb = new PersistableBundle();
        // The job service reads the criteria back by "searchCriteriaId".
        pb.putInt("searchCriteriaId", searchCriteria.getId());
        jobBuilder.setExtras(pb);

        JobScheduler jobScheduler = getJobScheduler(context);
        // Scheduling with an id that is already in use replaces that job, so CREATE on a criteria
        // that already has a job does not add a second one.
        jobScheduler.schedule(jobBuilder.build());
    }

    /**
     * Cancels only a pending job whose id equals the criteria id. Nothing happens when there is
     * none.
     */
    private void cancelJob(Context context, SearchCriteria searchCriteria) {
        JobScheduler jobScheduler = getJobScheduler(context);
        List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
        int jobId = searchCriteria.getId();
        for (JobInfo jobInfo : pendingJobs) {
            if (jobId == jobInfo.getId()) {
                jobScheduler.cancel(jobInfo.getId());
            }
        }
    }

    private void scheduleJob(Context context, SearchCriteria searchCriteria) {
        String packageName = context.getPackageName();
        ComponentName jobService = new ComponentName(packageName, AdNotificationJobService.class.getName());

        buildJob(context, jobService, searchCriteria);
    }

    protected JobScheduler getJobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private void updateJob(Context context, SearchCriteria searchCriteria) {
        // The old job goes first; the new one is then built from the criteria's current frequency.
        cancelJob(context, searchCriteria);
        scheduleJob(context, searchCriteria);
    }

    /**
     * Notifying criteria get a job and the others lose theirs.
     */
    public void updateSchedule(Context context, SearchCriteria searchCriteria) {
        ScheduleAction action = searchCriteria.isNotifying() ? ScheduleAction.CREATE : ScheduleAction.CANCEL;
        applyAction(context, searchCriteria, action);
    }

    public void applyAction(Context context, SearchCriteria searchCriteria, ScheduleAction action) {
        // A null action makes this switch throw a NullPointerException.
        switch (action) {
            case CANCEL:
                cancelJob(context, searchCriteria);
                break;
            case CREATE:
                scheduleJob(context, searchCriteria);
                break;
            case UPDATE:
                updateJob(context, searchCriteria);
                break;
        }
    }

}
