/*
 * Main screen with a navigation drawer, an ads fragment, billing status and a two-press exit.
 * onCreate gets the repository and adds MainFragment on a fresh start only. It then creates a
 * BillingManager whose callback runs refreshStatus, which shows the version and subscription tier
 * and broadcasts the tier. The broadcast goes to the nested receiver registered in onCreate, and
 * that receiver passes it to a SubscriptionHandler. Drawer items open other activities, or show a
 * diagnostics dialog or a confirmation to delete all ads.
 */
package com.valneno.android.app.advertentiechecker;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.util.DeviceChecker;
import com.valneno.android.app.advertentiechecker.db.AdRepository;
import com.google.android.material.navigation.NavigationView;

import java.text.MessageFormat;
import java.util.List;

public class MainActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener, MainFragment.OnAdSelectedListener {
	private AdRepository adDatabase = null;
	private BillingManager billingManager = null;
	/**
	 * Set to true by the first back press and cleared 2 seconds later; a second press while it is
	 * true exits.
	 */
	private boolean backPressed;

	private void registerVerifyReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valneno.android.app.advertentiechecker.ACTION_VERIFY");
		// Registered as not exported, so only broadcasts from within this app, such as
		// broadcastSubscriptionStatus, reach the receiver.
		ContextCompat.registerReceiver(this, new NotificationBroadcastReceiver(), filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.deleteMessage);
		builder.setTitle(R.string.diagnostics);
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// :-( Nothing to do...
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Jobs are cancelled before the rows are deleted, because once deleteAllAds has
				// run, getTrackedAds would have no ads left to cancel.
				for (Ad ad : adDatabase.getTrackedAds()) {
					new AdScheduler().applyAction(MainActivity.this, ad, AdScheduler.JobAction.CANCEL);
				}
				adDatabase.deleteAllAds();
				refreshAds();
			}
		});
		builder.create().show();
	}

	private void showDiagnostics() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_diagnostics, null);
		JobScheduler sched = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
		// The job count covers every job this app has pending, not only ad jobs.
		List<JobInfo> jobs = sched.getAllPendingJobs();
		TextView numberOfJobs = view.findViewById(R.id.numberOfJobs);
		numberOfJobs.setText(MessageFormat.format(getString(R.string.numberOfJobs), jobs.size()));
		TextView lastJobResult = view.findViewById(R.id.lastJobResults);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// This is null when no job has stored results yet, which leaves the TextView empty.
		String results = pref.getString("lastJobResults", null);

		lastJobResult.setText(results);
		builder.setView(view);
		builder.setTitle(R.string.diagnostics);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// :-( Nothing to do...
			}
		});
		builder.create().show();
	}

	private void showIntroIfNeeded() {
		// The intro opens only on a first run: no showIntro key has been stored and no search
		// criteria have been saved.
		if (!PreferenceManager.getDefaultSharedPreferences(this).contains("showIntro") && adDatabase.getAllSearchCriteria().isEmpty()) {
			startActivity(new Intent(this, IntroActivity.class));
		}
	}

	private void openSearchCriteria(SearchCriteriaListActivity.ListMode mode) {
		Intent intent = new Intent(this, SearchCriteriaListActivity.class);
		intent.putExtra("scl_mode", mode);
		startActivity(intent);
	}

	private void broadcastSubscriptionStatus() {
		final Intent subscriptionIntent = new Intent("com.valneno.android.app.advertentiechecker.ACTION_VERIFY");
		// Basic is checked before ultimate, so if both are active, basic is reported; if neither
		// is active, the key is "non".
		if (billingManager.isSubscribed("advertentiechecker.subscription.basic")) {
			subscriptionIntent.putExtra("subscriptionKey", "advertentiechecker.subscription.basic");
		} else if (billingManager.isSubscribed("advertentiechecker.subscription.ultimate")) {
			subscriptionIntent.putExtra("subscriptionKey", "advertentiechecker.subscription.ultimate");
		} else {
			subscriptionIntent.putExtra("subscriptionKey", "advertentiechecker.subscription.non");
		}
		sendBroadcast(subscriptionIntent);
	}

	private void showAppVersion() {
		final TextView appVersion = findViewById(R.id.applicationVersionNumber);
		final StringBuffer versionString = new StringBuffer();
		try {
			versionString.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

		} catch (PackageManager.NameNotFoundException e) {
			// never occurs cause I retrieve data from own package (!)
		}

		if (billingManager.isSubscribed("advertentiechecker.subscription.basic")) {
			versionString.append(" - ").append(getString(R.string.subscriptionBasic));
		} else if (billingManager.isSubscribed("advertentiechecker.subscription.ultimate")) {
			versionString.append(" - ").append(getString(R.string.subscriptionUltimate));
		}

		// The text is posted to the UI thread, so the view is updated there whichever thread the
		// billing callback runs on.
		this.runOnUiThread(() -> appVersion.setText(versionString));
	}

	private void resetBackPressed() {
		this.backPressed = false;
	}

	private void refreshStatus() {
		// This is the BillingManager callback from onCreate, so it runs again whenever billing
		// reports back.
		this.showAppVersion();
		this.broadcastSubscriptionStatus();
	}

	@Override
	public void onAdSelected(final Ad selectedAd) {
		startActivity(new Intent(this, AdDetailActivity.class).putExtra("ad", selectedAd));
	}

	@Override
	protected void refreshAds() {
		final MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
		// The fragment can be absent, for example before its add transaction has run, and then
		// there is nothing to refresh.
		if (fragment != null) {
			fragment.refreshGallery();
		}
	}

	@Override
	public void onBackPressed() {

		DrawerLayout drawer = findViewById(R.id.drawer_layout);

		// Closing the drawer does not return early, so this press still counts toward the
		// two-press exit.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		}

		// Only a press within 2 seconds of the previous one reaches super.onBackPressed; a first
		// press only sets the flag and shows the toast.
		if (this.backPressed) {
			super.onBackPressed();
		}
		this.backPressed = true;
		Toast.makeText(this, getResources().getString(R.string.backButtonExit), Toast.LENGTH_SHORT).show();

		Handler handler = new Handler();
		// After 2000 ms the flag clears, so the next press counts as a first press again.
		handler.postDelayed(() -> {
			resetBackPressed();
		}, 2 * 1000);

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.adDatabase = AdRepository.getInstance(this);

		setContentView(R.layout.activity_main);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		final DrawerLayout drawer = findViewById(R.id.drawer_layout);
		final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		final NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// After a configuration change the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			// The fragment is added only when there is no saved state; otherwise a second copy
			// would be stacked in main_container.
			final MainFragment fragment = new MainFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commit();
		}
		billingManager = new BillingManager(this, () -> {
			refreshStatus();
		});

		registerVerifyReceiver();
		showIntroIfNeeded();

	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		// Views without a tag get the default menu, and tagged views get the ad context menu.
		if (view == null || view.getTag() == null) {
			super.onCreateContextMenu(menu, view, menuInfo);
		} else {
			createAdContextMenu(menu, view);
		}
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {

		Intent intent;

		if (item.getItemId() == R.id.nav_browse) {
			openSearchCriteria(SearchCriteriaListActivity.ListMode.NEW);
		} else if (item.getItemId() == R.id.nav_searchCriteria) {
			openSearchCriteria(SearchCriteriaListActivity.ListMode.SEARCH_CRITERIA);
		} else if (item.getItemId() == R.id.nav_notifications) {
			intent = new Intent(this, NotificationsListActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.nav_favorites) {
			intent = new Intent(this, FavoritesAdListActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.nav_subscriptions) {
			intent = new Intent(this, SubscriptionsActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.nav_settings) {
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.nav_diagnostics) {
			// Ordinary devices get the short dialog; devices that DeviceChecker reports as test
			// devices open the full DiagnosticsActivity.
			if (!DeviceChecker.isTestDevice(this)) {
				showDiagnostics();
			} else {
				intent = new Intent(this, DiagnosticsActivity.class);
				startActivity(intent);
			}
		} else if (item.getItemId() == R.id.nav_delete) {
			this.confirmDelete();
		}
		DrawerLayout drawer = findViewById(R.id.drawer_layout);

		// The drawer closes after any item, including unknown ones, and returning true marks the
		// item as selected.
		drawer.closeDrawer(GravityCompat.START);

		return true;
	}

	public static class NotificationBroadcastReceiver extends BroadcastReceiver {
		private SubscriptionHandler subscriptionHandler = null;

		/**
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null && intent.getAction().equals("com.valneno.android.app.advertentiechecker.ACTION_VERIFY")) {
				// The SubscriptionHandler is created on the first verify broadcast and reused for
				// later broadcasts to this receiver instance.
				if (this.subscriptionHandler == null) {
					this.subscriptionHandler = new SubscriptionHandler(context);
				}
				this.subscriptionHandler.onSubscriptionIntent(context, intent);

			}
		}

	}

}
