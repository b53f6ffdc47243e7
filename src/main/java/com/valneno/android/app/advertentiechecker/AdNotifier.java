/*
 * Builds and posts one status-bar notification reporting how many new ads a saved search found.
 * The constructor reads the feedback preference once, so later preference changes reach only
 * notifiers created afterwards. showNotification creates the channel on Android O and later. It
 * sets a tap intent that opens a two-activity back stack and adds an action that opens only the
 * overview list. It posts under a fixed id, so each new notification replaces the previous one.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.valneno.android.app.advertentiechecker.model.SearchCriteria;

import java.util.Locale;

/**
 * Simple class showing notifications on the screen.
 *  
 */
public class AdNotifier {
	
	/**
	 * Bit flags handed to setDefaults; 0 asks for no default sound, vibration or lights.
	 */
	private int feedback = 0; // no feedback

	public AdNotifier(Context context) {
		loadPreferences(context);
	}

	private void loadPreferences(Context context) {
		// The preference is stored as a string and must parse as a decimal integer, or parseInt
		// throws NumberFormatException; an absent key gives 0.
		feedback = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("notificationFeedback", "0"));
	}

	@SuppressWarnings("deprecation")
	public void showNotification(Context context, int resultCount, SearchCriteria crit) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "AdvertentieCheckerChannelId");
		String template = context.getString(R.string.notificationTitle); 
		
		// For resultCount 3 the title is "3", a space, the notificationTitle text, a space and the
		// search name.
		builder.setContentTitle(String.format(Locale.getDefault(), "%d %s %s", resultCount, template, crit.getName()));
		builder.setAutoCancel(true);
		builder.setContentText(context.getText(R.string.notificationText));
		builder.setDefaults(feedback);
		builder.setSmallIcon(R.drawable.baseline_add_alert_white_24);
		builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

		// Channels exist only from Android O on; creating one whose id already exists is allowed,
		// so doing it on every call keeps the channel present before notify.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel("AdvertentieCheckerChannelId", context.getString(R.string.app_name), importance);
			manager.createNotificationChannel(channel);
		}
		
		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(context, NotificationListActivity.class);
		notifyIntent.putExtra("searchCriteriaId",crit.getId());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack
        stackBuilder.addParentStack(NotificationListActivity.class);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notifyIntent);
		// Pushed after the per-search list, so a tap opens this overview on top and Back returns
		// to NotificationListActivity for that search.
		Intent overview =new Intent(context,NotificationsListActivity.class);
		overview.putExtra("source",Boolean.TRUE);
		stackBuilder.addNextIntent(overview);
        // Gets a PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        
        builder.setContentIntent(resultPendingIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
		// its extras with these.
		PendingIntent actPendingIntent =	PendingIntent.getActivity(context, 0, overview, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action allListingsAction = new NotificationCompat.Action.Builder(R.drawable.baseline_add_alert_24, context.getString(R.string.notificationOverview),
                actPendingIntent).build();
        builder.addAction(allListingsAction);

        manager.notify(1, builder.build());
	}
}
