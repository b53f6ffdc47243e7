/*
 * A scheduled job that runs an AdCheckTask for one ad id and posts a notification when the check
 * reports changed data for an ad with a title. The service registers itself as a static
 * AdCheckTask listener in onCreate and removes itself in onDestroy, so results reach
 * onCheckComplete only while the service exists. Notification feedback defaults come from a string
 * preference that is loaded in onCreate and reloaded on any preference change.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.valneno.android.app.advertentiechecker.model.Ad;

import java.text.MessageFormat;

public class AdBidNotificationJobService extends JobService implements AdCheckTask.CheckListener, SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        loadFeedbackSetting();
    }

    @Override
    public void onCheckComplete(boolean dataChanged, Ad ad) {
        if (dataChanged && ad.getTitle() != null) showBidNotification(ad);
    }

    /**
     * Returning true asks the scheduler to run the job again when it is stopped before jobFinished
     * is called.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }

    private void showBidNotification(Ad ad) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel id here must match the one created below, because from Android O on a
        // notification is only shown on an existing channel.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "AdvertentieCheckerChannelId");
        notificationBuilder.setContentTitle(MessageFormat.format(getString(R.string.notificationBidTitle), ad.getTitle(), ad.getBidText()));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentText(getText(R.string.notificationText));
        notificationBuilder.setDefaults(notificationDefaults);
        notificationBuilder.setSmallIcon(R.drawable.baseline_add_alert_white_24);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("AdvertentieCheckerChannelId", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Tapping the notification opens the ad details on top of the parent chain that the
        // manifest declares for NotificationListActivity, so Back moves up that chain.
        Intent details = new Intent(this, AdDetailActivity.class);
        details.putExtra("ad", ad);
        details.putExtra("adId", ad.getId());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(NotificationListActivity.class);
        stackBuilder.addNextIntent(details);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras with those of the newest ad.
        PendingIntent pendingDetails = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingDetails);
        
        Intent overview = new Intent(this, NotificationsListActivity.class);
        overview.putExtra("source", Boolean.TRUE);
        PendingIntent pendingOverview = PendingIntent.getActivity(this, 0, overview, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(new NotificationCompat.Action.Builder(R.drawable.baseline_add_alert_24, getString(R.string.notificationOverview), pendingOverview).build());

        // The fixed id 1 makes each new bid notification replace the previous one instead of
        // adding another.
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * The preference is stored as a string and parsed as an int of notification default flags; a
     * non-numeric value makes parseInt throw NumberFormatException.
     */
    private void loadFeedbackSetting() {
        notificationDefaults = Integer.parseInt(preferences.getString("notificationFeedback", "0"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AdCheckTask.addListener(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);

        loadFeedbackSetting();
    }

    /**
     * The check runs off the main thread, so returning true tells the scheduler the job is still
     * working. jobFinished then asks for a reschedule only when the task reports no change, and a
     * missing adId extra reads as 0.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        int adId = params.getExtras().getInt("adId");
        new AdCheckTask(this) {

            @Override
            protected void onPostExecute(Boolean jobHasChanged) {
                jobFinished(params, !jobHasChanged);
            }
        }.execute(adId);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdCheckTask.removeListener(this);
    }

    private int notificationDefaults = 0;
    private SharedPreferences preferences = null;
}
