/*
 * Robolectric tests that drive MainActivity and the screens its navigation drawer opens, checking
 * the plan line, the limits of the unpaid plan, settings, diagnostics, delete-all, the intro and
 * leaving with back. The helpers store notifying searches and tracked ads in the AdRepository
 * singleton and register their jobs with the schedulers, so a test can count what is pending in
 * the system JobScheduler. A paid plan exists only after BillingClient.addTestPurchase, which adds
 * to a static list that every billing client reads. Whether MainActivity opens the intro depends
 * on the "showIntro" preference.
 */
package com.valneno.android.app.advertentiechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.valneno.android.app.advertentiechecker.db.AdRepository;
import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Plans, settings, diagnostics, delete-all, intro and back, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsAndSettingsTest extends AppTestSupport {
    /**
     * Subscription sku handed to addTestPurchase; with it the version line reads "1.0 - Basis".
     */
    private static final String BASIC = "advertentiechecker.subscription.basic";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private AdRepository repo() {
        return AdRepository.getInstance(app);
    }


    /**
     * commit() writes synchronously, so "showIntro" is stored before the activity reads it. With
     * false nothing is written, and the intro then opens only when no search is stored either (see
     * the limits and intro tests).
     */
    private MainActivity startMain(boolean introSeen) {
        if (introSeen) {
            prefs.edit().putInt("showIntro", 1).commit();
        }
        return start(MainActivity.class, null);
    }

    /** Picks a drawer entry and starts what it asks for. */
    private <T extends Activity> T open(int navId, Class<T> type) {
        MainActivity main = startMain(true);
        // Calls the drawer callback directly with a menu item that carries only the id, instead of
        // tapping the drawer.
        main.onNavigationItemSelected(new RoboMenuItem(navId));
        // Takes the intent the home screen queued and starts the target with that same intent, so
        // any extras it set arrive.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private SearchCriteria saveNotifyingSearch(String name) {
        SearchCriteria sc = new SearchCriteria();
        sc.setName(name);
        sc.setSearchOnTitleAndDescription(false);
        sc.setNotify(true);
        sc.setUpdateFrequency(15);
        // insertSearchCriteria returns the new id, which is set on the criteria before it is
        // scheduled.
        sc.setId(repo().insertSearchCriteria(sc));
        // Registers a job for the search, so it shows up in pendingJobs().
        new AdNotificationScheduler().updateSchedule(app, sc);
        return sc;
    }

    private void saveTrackedAd(int id) {
        Ad ad = new Ad();
        ad.setId(id);
        ad.setTracked(true);
        ad.setUpdateFrequency(15);
        repo().insertAd(ad);
        // Registers a job for the tracked ad, so each such ad adds one job to pendingJobs().
        new AdScheduler().syncJob(app, ad);
    }

    /**
     * Counts search jobs and ad jobs together.
     */
    private int pendingJobs() {
        return app.getSystemService(JobScheduler.class).getAllPendingJobs().size();
    }

    private static PreferenceFragment screen(SettingsActivity settings) {
        // SettingsActivity puts a framework PreferenceFragment into android.R.id.content, so it is
        // found through the platform fragment manager, not the support one.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static View find(View root, CharSequence label) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case. When
        // nothing matches this returns null, and the caller's isShown() then fails with an
        // exception.
        root.findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : views.get(0);
    }

    private static void clickLatestDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs the work the button click posted before the test checks its effects.
        idle();
    }

    @Test
    public void versionLineShowsThePlan() {
        assertEquals("1.0", text(startMain(true).findViewById(R.id.applicationVersionNumber)));
        // With no purchase the home screen sends a broadcast whose "subscriptionKey" is the
        // non-paying key.
        assertEquals("advertentiechecker.subscription.non", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("subscriptionKey"));

        BillingClient.addTestPurchase(BASIC);
        // A fresh MainActivity queries purchases again and now finds the added sku.
        assertEquals("1.0 - Basis", text(startMain(true).findViewById(R.id.applicationVersionNumber)));
    }

    @Test
    public void unpaidLimitsSwitchOffExcessSearchesAndTrackedAds() {
        // Two notifying searches and four tracked ads, which exceeds what the unpaid plan keeps.
        SearchCriteria older = saveNotifyingSearch("older"), newer = saveNotifyingSearch("newer");
        for (int id = 101; id <= 104; id++) saveTrackedAd(id);

        // No "showIntro" is stored, yet no intro opens, because a search exists.
        assertNull(shadowOf(startMain(false)).getNextStartedActivity()); // no intro: a search is saved

        // Only the newest search keeps notifying: 2 saved minus 1 switched off leaves 1.
        assertFalse(repo().getSearchCriteria(older.getId()).isNotifying());
        assertTrue(repo().getSearchCriteria(newer.getId()).isNotifying());
        // Four tracked ads become three, and the first stored (101) is the one untracked.
        assertEquals(3, repo().getTrackedAds().size());
        assertFalse(repo().getAd(101).isTracked());
        // 4 = 1 search job + 3 ad jobs, so switching something off also cancels its job.
        assertEquals(4, pendingJobs());
    }

    @Test
    public void subscriptionsScreenShowsPlansAndNoActivePlan() {
        SubscriptionsActivity screen = open(R.id.nav_subscriptions, SubscriptionsActivity.class);
        View root = screen.getWindow().getDecorView();
        // Without a purchase the status line shows the "none" text, while both plans are still
        // offered.
        assertEquals(screen.getString(R.string.subscriptionNone), text(root.findViewById(R.id.subscriptionStatus)));
        assertTrue(find(root, screen.getString(R.string.subscriptionBasicPlan)).isShown());
        assertTrue(find(root, screen.getString(R.string.subscriptionUltimatePlan)).isShown());
    }

    @Test
    public void settingsShowPreferencesAndTheirValuesReachTheCode() throws Exception {
        PreferenceFragment screen = screen(open(R.id.nav_settings, SettingsActivity.class));
        for (String key : new String[] {"connectionType", "notificationFeedback", "numberOfResults", "filterOnTitle", "showPaidAds"}) {
            assertTrue(key, screen.findPreference(key).isEnabled());
        }
        // The two paid options stay disabled without a plan; aPlanEnablesSuggestionsAndOpenInApp
        // checks the opposite.
        assertFalse(screen.findPreference("showSuggestions").isEnabled());
        assertFalse(screen.findPreference("openAdInApp").isEnabled());
        // Summary of the default connection type.
        assertEquals("Altijd", screen.findPreference("connectionType").getSummary().toString());

        // As the list dialog does when an entry is chosen.
        ListPreference feedback = (ListPreference) screen.findPreference("notificationFeedback");
        // The listener must return true, or the dialog would not store the new value.
        assertTrue(feedback.getOnPreferenceChangeListener().onPreferenceChange(feedback, "3"));
        feedback.setValue("3");
        // The summary follows the stored value: "3" maps to the entry "Geluid en trillen".
        assertEquals("Geluid en trillen", feedback.getSummary().toString());
        ListPreference results = (ListPreference) screen.findPreference("numberOfResults");
        results.setValue("10");
        // After setting "10" the summary reads "10", and the ad list below must then show exactly
        // 10 ads.
        assertEquals("10", results.getSummary().toString());

        SearchCriteria all = new SearchCriteria();
        all.setSearchOnTitleAndDescription(false);
        RecyclerView ads = start(AdListActivity.class, new Intent().putExtra("searchCriteria", all)).findViewById(R.id.ad_list);
        // The list fills asynchronously, so the test waits for a non-empty adapter before
        // counting.
        waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getItemCount() > 0);
        assertEquals(10, ads.getAdapter().getItemCount());
    }

    @Test
    public void aPlanEnablesSuggestionsAndOpenInApp() {
        BillingClient.addTestPurchase(BASIC);
        PreferenceFragment screen = screen(start(SettingsActivity.class, null));
        assertTrue(screen.findPreference("showSuggestions").isEnabled());
        assertTrue(screen.findPreference("openAdInApp").isEnabled());
    }

    @Test
    public void diagnosticsShowJobsLastResultAndHistory() throws Exception {
        // Runs the new search at once and waits until its results are stored, so diagnostics have
        // a last job to report.
        new SearchCriteriaRegistry(app).execute(saveNotifyingSearch("fietsen").getId());
        waitFor(() -> !repo().getAllSearchResults().isEmpty());

        startMain(true).onNavigationItemSelected(new RoboMenuItem(R.id.nav_diagnostics));
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // One job, the one saveNotifyingSearch scheduled.
        assertEquals("Geplande taken: 1", text(dialog.findViewById(R.id.numberOfJobs)));
        assertTrue(text(dialog.findViewById(R.id.lastJobResults)).startsWith("Laatste taak: fietsen, "));

        ListView rows = start(DiagnosticsActivity.class, null).findViewById(android.R.id.list);
        // The history holds one row, named after the search that ran.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("fietsen", text(rows.getAdapter().getView(0, null, rows).findViewById(android.R.id.text1)));
    }

    @Test
    public void deleteAsksFirstAndOkDeletesEveryAdCancelsBidJobsAndHidesTheStrip() {
        // One tracked ad with a job and one untracked ad, to show that delete-all removes both
        // kinds.
        saveTrackedAd(101);
        Ad plain = new Ad();
        plain.setId(102);
        repo().insertAd(plain);
        MainActivity main = startMain(true);
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_delete));
        // Cancel leaves the tracked ad, its job and the strip in place.
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, repo().getTrackedAds().size());
        assertEquals(1, pendingJobs());
        // The strip is the view of the fragment in main_container, kept so the same view can be
        // checked after OK.
        View strip = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        assertEquals(View.VISIBLE, strip.getVisibility());

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_delete));
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertNull(repo().getAd(101));
        assertNull(repo().getAd(102));
        // OK removes both ads, cancels the only job (1 becomes 0) and hides the strip.
        assertEquals(0, pendingJobs());
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void introOpensOnFirstRunShowsSixSlidesAndDoneOrSkipEndsIt() {
        // Empty preferences and no stored search, so the home screen opens the intro.
        Intent intent = shadowOf(startMain(false)).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        IntroActivity intro = start(IntroActivity.class, intent);
        View root = intro.getWindow().getDecorView();
        int[] titles = {R.string.intro0Title, R.string.intro1Title, R.string.intro2Title,
                R.string.intro3Title, R.string.intro4Title, R.string.intro5Title};
        for (int i = 0; i < titles.length; i++) {
            assertTrue(find(root, intro.getString(titles[i])).isShown());
            // The first five slides have "VOLGENDE"; the sixth (i = 5) has "KLAAR", which ends the
            // intro.
            find(root, i < 5 ? "VOLGENDE" : "KLAAR").performClick();
            idle();
        }
        assertTrue(intro.isFinishing());
        // Finishing the intro stored "showIntro", so a new home screen opens nothing.
        assertNull(shadowOf(startMain(false)).getNextStartedActivity());

        // Clears preferences so the skip path is seen writing "showIntro" by itself.
        prefs.edit().clear().commit();
        intro = start(IntroActivity.class, null);
        find(intro.getWindow().getDecorView(), "OVERSLAAN").performClick();
        assertTrue(intro.isFinishing() && prefs.contains("showIntro"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = startMain(true);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Back with the drawer open starts closing it; 500 ms of looper time lets the close
        // animation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        drawer.computeScroll(); // the slide a drawn frame would finish; Robolectric does not draw
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The press that closed the drawer also showed the exit toast, but it does not finish the
        // activity.
        assertEquals(main.getString(R.string.backButtonExit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // 2100 ms passes the two-second window, so the next press starts a new window instead of
        // leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // A second press inside the window finishes the activity.
        assertTrue(main.isFinishing());
    }
}
