/*
 * Drives saved searches from their screens through to the jobs and notifications they lead to. The
 * repository singleton is seeded directly, and activities are opened through open(), which records
 * each controller so teardown can destroy the ones still alive. runJob schedules a search, builds
 * JobParameters by reflection around that pending job's extras and hands them to the job service,
 * then leaves the service's reschedule answer in a field. Assertions read the store,
 * JobScheduler's pending jobs and their extras, the notifications shadow, toasts and dialogs, and
 * the rows and titles of the list screens.
 */
package com.valneno.android.app.advertentiechecker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.valneno.android.app.advertentiechecker.db.AdRepository;
import com.valneno.android.app.advertentiechecker.model.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import java.lang.reflect.*;
import java.util.*;

/** Saved searches, their background jobs and the notifications they lead to. */
@RunWith(RobolectricTestRunner.class)
public class SavedSearchesTest extends AppTestSupport {
    /**
     * Field initialisers run for every new test instance, so each test resolves the application
     * and services of its own run.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final JobScheduler jobs = ctx.getSystemService(JobScheduler.class);
    private final NotificationManager nm = ctx.getSystemService(NotificationManager.class);
    /**
     * Every controller built by open() is kept so closeScreens can reach it after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Written only by runJob, from the service shadow before the service is destroyed; tests read
     * it after runJob returns.
     */
    private boolean rescheduled;

    /** The search registry's listeners are static: those left by other tests' screens are dropped. */
    @After
    public void closeScreens() {
        // Screens a test destroyed itself, as the notifications-list test does, are filtered out
        // so destroy is not called on them a second time.
        opened.stream().filter(c -> !c.get().isDestroyed()).forEach(ActivityController::destroy);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create through resume; idle() then drains posted main-looper work, so lists
        // and dialogs exist when the activity is returned.
        opened.add(Robolectric.buildActivity(type, intent).setup());
        idle();
        // The controller just added is last in the list; the cast gives the caller the concrete
        // activity type.
        return type.cast(opened.get(opened.size() - 1).get());
    }

    /**
     * The screens and the job service read the same singleton, so rows inserted through it are
     * what they see.
     */
    private AdRepository store() { return AdRepository.getInstance(ctx); }


    private SearchCriteria saved(String text, boolean notify) {
        SearchCriteria sc = new SearchCriteria();
        sc.setName(text);
        sc.setQuery(text);
        sc.setSearchOnTitleAndDescription(false);
        // A frequency of 60 becomes a 3,600,000 ms job interval once notify is toggled on, that is
        // 60 × 60 × 1000, as the action-mode test asserts.
        sc.setUpdateFrequency(60);
        sc.setNotify(notify);
        // The generated id is written back because jobs and their searchCriteriaId extra are keyed
        // by it.
        sc.setId(store().insertSearchCriteria(sc));
        return sc;
    }

    private void trackedAd() {
        Ad ad = new Ad();
        // Id 77 is also the ad's job id: after a package replace, pending job 77 carries adId 77.
        ad.setId(77);
        ad.setTitle("Oude fiets");
        // With tracking on, the ad is one of the items rescheduled after a package replace and it
        // shows up in the notifications list.
        ad.setTracking(true);
        ad.setUpdateFrequency(60);
        store().insertAd(ad);
    }

    private Intent searchList() {
        // Same mode value the drawer's searches entry puts into its intent, as the browse test
        // asserts.
        return new Intent(ctx, SearchCriteriaListActivity.class).putExtra("scl_mode", SearchCriteriaListActivity.ListMode.SEARCH_CRITERIA);
    }

    private static Intent drawer(MainActivity main, int id) {
        // Calls the navigation listener directly with the menu item, then returns and consumes the
        // intent it started, or null if it started none.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
        return shadowOf(main).getNextStartedActivity();
    }

    private static String row(Activity a, int i, int field) {
        idle();
        // getChildAt counts attached child views, so i is the i-th row laid out from the top;
        // idling first lets the adapter's changes reach layout.
        return ((TextView) ((RecyclerView) a.findViewById(R.id.searchcriteria_list)).getChildAt(i).findViewById(field)).getText().toString();
    }

    /** Long-presses a row of the list and clicks an item of the action mode it starts. */
    private static void act(SearchCriteriaListActivity list, int row, int item) throws Exception {
        ((RecyclerView) list.findViewById(R.id.searchcriteria_list)).getChildAt(row).performLongClick();
        // AppCompat keeps its support ActionMode in a private delegate field, read here by name;
        // the long press above has just started that mode, and its menu is what the item id is
        // performed on.
        Field mode = list.getDelegate().getClass().getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((androidx.appcompat.view.ActionMode) mode.get(list.getDelegate())).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static void save(SearchCriteriaDetailActivity form, String text) {
        ((EditText) form.findViewById(R.id.contains)).setText(text);
        // Saving shows an AlertDialog; the search is stored only once its positive button is
        // clicked.
        shadowOf(form).clickMenuItem(R.id.saveSearchCriteria);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the search's scheduled job in its service with the job's extras, as JobScheduler would. */
    private void runJob(SearchCriteria sc) throws Exception {
        // Scheduling first puts a pending job in JobScheduler, so jobExtras below can read that
        // job's real extras.
        new AdNotificationScheduler().updateSchedule(ctx, sc);
        // Picks the public constructor with the most parameters; on a tie the strict comparison
        // keeps the one found first.
        Constructor<?> c = JobParameters.class.getConstructors()[0];
        for (Constructor<?> k : JobParameters.class.getConstructors()) {
            c = k.getParameterCount() > c.getParameterCount() ? k : c;
        }
        Object[] args = new Object[c.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = c.getParameterTypes()[i];
            // The PersistableBundle slot gets the pending job's extras; every int, a job id
            // included, becomes 0, every boolean false and every other parameter null.
            args[i] = t == PersistableBundle.class ? jobExtras(sc) : t == int.class ? 0 : t == boolean.class ? false : null;
        }
        ServiceController<AdNotificationJobService> service = Robolectric.buildService(AdNotificationJobService.class).create();
        // Work goes on after onStartJob returns, so waitFor polls until the service has reported
        // jobFinished to its shadow.
        service.get().onStartJob((JobParameters) c.newInstance(args));
        waitFor(() -> shadowOf(service.get()).getIsJobFinished());
        // Read before destroy; tests expect false when the run stored new ads and true when it
        // found none.
        rescheduled = shadowOf(service.get()).getIsRescheduleNeeded();
        service.destroy();
    }

    /**
     * Pending jobs use the search id as job id, so the search's own job is fetched by that id.
     */
    private PersistableBundle jobExtras(SearchCriteria sc) { return jobs.getPendingJob(sc.getId()).getExtras(); }

    @Test
    public void browseOpensNewSearchAndSavingStoresIt() {
        MainActivity main = open(MainActivity.class, null);
        // Browse opens the search list, which at once starts a new search form; that form's intent
        // is taken from the list rather than from the drawer.
        Intent form = shadowOf(open(SearchCriteriaListActivity.class, drawer(main, R.id.nav_browse))).getNextStartedActivity();
        assertEquals(SearchCriteriaDetailActivity.class.getName(), form.getComponent().getClassName());
        // Only the contains field is typed, yet the stored name must read "fiets".
        save(open(SearchCriteriaDetailActivity.class, form), "fiets"); // the name is prefilled
        SearchCriteria stored = store().getAllSearchCriteria().get(0);
        assertEquals("fiets", stored.getName());

        Intent searches = drawer(main, R.id.nav_searchCriteria);
        assertEquals(SearchCriteriaListActivity.ListMode.SEARCH_CRITERIA, searches.getSerializableExtra("scl_mode"));
        SearchCriteriaListActivity list = open(SearchCriteriaListActivity.class, searches);
        assertEquals("Zoekopdrachten (1)", list.getTitle().toString());
        assertEquals("fiets", row(list, 0, R.id.title));
        // The info line joins the query and the ad count, 0 because no job has run yet.
        assertEquals("fiets | 0 advertenties", row(list, 0, R.id.info));

        // Notify is switched on in the store before the form reopens, so saving the edit schedules
        // a job for this search.
        stored.setNotify(true);
        store().updateSearchCriteria(stored);
        save(open(SearchCriteriaDetailActivity.class, new Intent(ctx, SearchCriteriaDetailActivity.class)
                .putExtra("searchCriteriaId", stored.getId())), "herenfiets");
        // Opening the form with searchCriteriaId updates that row instead of inserting a second
        // one.
        assertEquals(1, store().getAllSearchCriteria().size());
        assertEquals("herenfiets", store().getSearchCriteria(stored.getId()).getContains());
        assertEquals((int) stored.getId(), jobExtras(stored).getInt("searchCriteriaId"));
    }

    @Test
    public void actionModeTogglesRunsDeletesAndSuggests() throws Exception {
        SearchCriteria bikes = saved("fiets", false);
        saved("laptop", false);
        SearchCriteriaListActivity list = open(SearchCriteriaListActivity.class, searchList());
        // Toggling notify on the fiets row schedules its job at 60 minutes, with the search id in
        // the extras.
        act(list, 1, R.id.toggle); // rows: laptop, fiets
        assertEquals(3600000L, jobs.getPendingJob(bikes.getId()).getIntervalMillis());
        assertEquals((int) bikes.getId(), jobExtras(bikes).getInt("searchCriteriaId"));
        // Toggling the second search shows the subscriptions toast and no second job appears:
        // pending jobs stay at one.
        act(list, 0, R.id.toggle);
        assertEquals(ctx.getString(R.string.subscriptionsMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(1, jobs.getAllPendingJobs().size());

        // On this row the search action starts another screen, carrying the search as a
        // serializable extra.
        act(list, 0, R.id.search);
        assertEquals("laptop", ((SearchCriteria) shadowOf(list).getNextStartedActivity().getSerializableExtra("searchCriteria")).getName());
        // On the fiets row the same action ends with the row's count at 5; it arrives later, so
        // the test polls for it.
        act(list, 1, R.id.search);
        waitFor(() -> row(list, 1, R.id.info).equals("fiets | 5 advertenties"));
        // The suggestions item starts SuggestionListActivity.
        act(list, 0, R.id.suggestionsByBol);
        assertEquals(SuggestionListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Deleting removes the search, its unread ads and its pending job, and the title count
        // falls from 2 to 1.
        act(list, 1, R.id.delete);
        assertNull(store().getSearchCriteria(bikes.getId()));
        assertEquals(0, store().countUnreadAds(bikes.getId()));
        assertEquals("Zoekopdrachten (1)", list.getTitle().toString());
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        // With nothing pending before, two toggles in a row on the remaining search must leave no
        // job scheduled.
        act(list, 0, R.id.toggle);
        act(list, 0, R.id.toggle);
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void notifyingSearchJobStoresNewAdsAndNotifies() throws Exception {
        // The home screen is opened before the job so its recent-ads gallery can be checked after
        // the run.
        MainActivity main = open(MainActivity.class, null);
        SearchCriteria sc = saved("fiets", true);
        runJob(sc);
        // The first run stores the 5 ads it finds as unread for this search.
        assertEquals(5, store().countUnreadAds(sc.getId()));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The service records the last job's search id and a summary line in default preferences.
        assertEquals((int) sc.getId(), prefs.getInt("lastJob", -1));
        assertTrue(prefs.getString("lastJobResults", "").startsWith("Laatste taak: fiets, 5 nieuwe"));
        assertEquals(5, store().getAllSearchResults().get(0).getNumberOfResults());
        // New ads were found, so the job asks for no reschedule.
        assertFalse(rescheduled);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("5 nieuwe advertenties voor fiets", shadowOf(shown).getContentTitle().toString());
        // The PendingIntent can hold several intents; the last one is checked as the screen that
        // opens on a tap.
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        assertEquals(NotificationsListActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
        ViewGroup recent = main.findViewById(R.id.id_gallery);
        // The gallery on the already open home screen shows the 5 new ads without being reopened.
        assertEquals(5, recent.getChildCount());
        assertTrue(recent.isShown());

        // Clearing first means any notification from the second run would be the only one present.
        nm.cancelAll();
        // The same 5 ads are already stored, so nothing is notified, yet a second search-result
        // record is written.
        runJob(sc);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(2, store().getAllSearchResults().size());
        assertTrue(rescheduled); // no new ads
    }

    @Test
    public void jobSkipsKnownTitlesAndNeedsNetworkOnConnectionTypeZero() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // With filterOnTitle on, one of the 5 results has the same title as the stored ad, so 5 −
        // 1 = 4 are stored as unread.
        prefs.edit().putBoolean("filterOnTitle", true).commit();
        Ad known = new Ad();
        known.setId(1);
        known.setTitle("Gazelle herenfiets 28 inch");
        store().insertAd(known);
        SearchCriteria bikes = saved("fiets", true);
        runJob(bikes);
        assertEquals(4, store().countUnreadAds(bikes.getId()));

        // With connectionType "0" and no active network, the run records a result of 0 ads, stores
        // none and posts no notification.
        prefs.edit().putString("connectionType", "0").commit();
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        nm.cancelAll();
        SearchCriteria laptops = saved("laptop", true);
        runJob(laptops);
        // Here get(0) is the laptop run's result, not the earlier fiets one.
        assertEquals(0, store().getAllSearchResults().get(0).getNumberOfResults());
        assertEquals(0, store().countUnreadAds(laptops.getId()));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationsListFiltersAndOpensUnreadAds() throws Exception {
        SearchCriteria bikes = saved("fiets", true);
        saved("tent", false);
        trackedAd();
        // Only fiets notifies; tent does not, and the tracked ad adds its own entry to the
        // notifications list.
        runJob(bikes);

        Intent intent = drawer(open(MainActivity.class, null), R.id.nav_notifications);
        NotificationsListActivity list = open(NotificationsListActivity.class, intent);
        // Three entries are listed, and opening the screen cancels the posted notification.
        assertEquals("Meldingen (3)", list.getTitle().toString());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals("5 advertenties", row(list, 1, R.id.title));
        assertEquals("Oude fiets", row(list, 2, R.id.title));
        assertTrue(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.filter).isVisible());
        // The filter cuts the list to 2, and the choice survives destroying and reopening the
        // screen, so it is kept outside the activity.
        shadowOf(list).clickMenuItem(R.id.filter_results);
        assertEquals("Meldingen (2)", list.getTitle().toString());
        // The list's controller is the last one opened; once destroyed here, closeScreens skips
        // it.
        opened.get(opened.size() - 1).pause().stop().destroy();
        list = open(NotificationsListActivity.class, intent);
        assertEquals("Meldingen (2)", list.getTitle().toString());

        ((RecyclerView) list.findViewById(R.id.searchcriteria_list)).getChildAt(0).performClick();
        // Tapping the first row starts a list of that entry's unread ads.
        Intent unread = shadowOf(list).getNextStartedActivity();
        NotificationListActivity ads = open(NotificationListActivity.class, unread);
        waitFor(() -> "5 advertenties".equals(ads.getTitle().toString()));
        // The same intent now lists 0 ads: the first viewing marked those 5 ads as read.
        NotificationListActivity again = open(NotificationListActivity.class, unread);
        waitFor(() -> "0 advertenties".equals(again.getTitle().toString()));
    }

    @Test
    public void pendingJobsWarningOnlyWhenJobsDiffer() {
        SearchCriteria sc = saved("fiets", true);
        open(SearchCriteriaListActivity.class, searchList());
        open(NotificationsListActivity.class, null);
        // A notifying search with no pending job makes each of the two screens show a warning
        // dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("Er zijn 0 taken gepland, maar 1 zoekopdrachten met meldingen.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Once the job exists the counts agree, so reopening both screens adds no dialog and the
        // running total of shown dialogs stays at 2.
        new AdNotificationScheduler().updateSchedule(ctx, sc);
        open(SearchCriteriaListActivity.class, searchList());
        open(NotificationsListActivity.class, null);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void packageReplacedSchedulesNotifyingItemsAgain() {
        SearchCriteria sc = saved("fiets", true);
        saved("tent", false);
        trackedAd();
        // The package-replaced broadcast reschedules every notifying search and tracked ad: fiets
        // and ad 77 give two jobs, the non-notifying tent none.
        ctx.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle();
        assertEquals(2, jobs.getAllPendingJobs().size());
        assertEquals((int) sc.getId(), jobExtras(sc).getInt("searchCriteriaId"));
        assertEquals(77, jobs.getPendingJob(77).getExtras().getInt("adId"));
    }
}
