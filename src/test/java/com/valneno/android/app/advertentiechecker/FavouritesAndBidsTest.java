/*
 * Exercises favourites, bid tracking, the bid job service and the home strip through the real
 * activities, against the site server that AppTestSupport starts. The superclass @Before resets
 * the repository singleton first, so seed fills a fresh database with the listings AdFetcher
 * returns. The helpers find a strip row by the Ad in its image tag, open that row's long-press
 * dialog and optionally pick an entry, and search a view tree for the action mode menu. runJob
 * leaves its reschedule flag in a field that the caller reads afterwards.
 */
package com.valneno.android.app.advertentiechecker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.valneno.android.app.advertentiechecker.db.AdRepository;
import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;
import com.valneno.android.app.advertentiechecker.util.AdFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/** Favourites, bid tracking, the bid job and the home strip, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndBidsTest extends AppTestSupport {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken in seed, after the superclass has cleared the singleton, so it is this test's fresh
     * database.
     */
    private AdRepository store;
    /**
     * Overwritten by each runJob call, so it holds only the last run's value.
     */
    private boolean rescheduled;

    @Before
    public void seed() {
        store = AdRepository.getInstance(app);
        // Stores every ad fetched for an empty criteria; the tests then refer to these ads by ids
        // such as 1500101 to 1500112.
        for (Ad ad : new AdFetcher().fetchListings(new SearchCriteria(), 30, false)) store.insertAd(ad);
    }

    private MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private View stripRow(MainActivity activity, int id) {
        LinearLayout gallery = activity.findViewById(R.id.id_gallery);
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View row = gallery.getChildAt(i);
            // Each row's image carries its Ad as a tag; the Integer id unboxes against the int, so
            // the values are compared.
            if (((Ad) row.findViewById(R.id.image).getTag()).getId() == id) return row;
        }
        // Null means the strip does not show that ad, which the home strip test asserts for
        // 1500102.
        return null;
    }

    /** Long-presses a strip row; picks the context menu entry `pick` (if given); returns the entries. */
    private List<String> contextMenu(MainActivity activity, int id, int pick) {
        stripRow(activity, id).performLongClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter entries = menu.getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        // The titles are read before any click, so they show the menu as it opened; favoriteRemove
        // is absent while the ad is not yet a favourite.
        for (int i = 0; i < entries.getCount(); i++) titles.add(entries.getItem(i).toString());
        // A pick of 0 only reads the entries; otherwise the entry whose title equals that string
        // resource is clicked.
        if (pick != 0) shadowOf(menu).clickOnItem(titles.indexOf(app.getString(pick)));
        idle();
        return titles;
    }

    private static String price(View row) {
        return ((TextView) row.findViewById(R.id.price)).getText().toString();
    }

    /** The menu of the action mode bar shown in this view tree. */
    private static Menu actionModeMenu(View v) {
        // The parent's simple class name picks out the action mode bar, so an ActionMenuView in a
        // toolbar is passed over.
        if (v instanceof ActionMenuView && v.getParent().getClass().getSimpleName().equals("ActionBarContextView")) {
            return ((ActionMenuView) v).getMenu();
        }
        // Depth-first search; a view that is not a ViewGroup ends the loop at once, and the first
        // match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Menu found = actionModeMenu(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void favouriteFromHomeMenuListedAndRemovedFromFavourites() throws Exception {
        MainActivity home = home();
        List<String> entries = contextMenu(home, 1500112, R.string.favoriteCreate);
        assertFalse(entries.contains(app.getString(R.string.favoriteRemove)));
        assertTrue(store.getAd(1500112).isFavorite());
        assertEquals(View.VISIBLE, stripRow(home, 1500112).findViewById(R.id.favorite).getVisibility());
        assertTrue(contextMenu(home, 1500112, 0).contains(app.getString(R.string.favoriteRemove)));

        FavoritesAdListActivity favourites = Robolectric.buildActivity(FavoritesAdListActivity.class).setup().get();
        // Polled rather than checked once; the title carries the favourites count, here 1.
        waitFor(() -> "Favorieten (1)".equals(favourites.getTitle().toString()));
        favourites.onOptionsItemSelected(new RoboMenuItem(R.id.view_mode));
        RecyclerView list = favourites.findViewById(R.id.ad_list);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        list.measure(0, 0);
        // Measuring and laying out at 480 by 800 attaches child views, which getChildAt(0) needs
        // to find a row.
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performLongClick();
        idle();
        Menu actions = actionModeMenu(favourites.getWindow().getDecorView());
        assertFalse(actions.findItem(R.id.favoriteCreate).isVisible());
        assertTrue(actions.performIdentifierAction(R.id.favoriteRemove, 0));
        assertFalse(store.getAd(1500112).isFavorite());
    }

    @Test
    public void trackingAsksFrequencySchedulesJobStopsAndIsLimitedUnpaid() {
        MainActivity home = home();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // Walks ids 1500112 down to 1500109; the first three tracking requests are accepted, and
        // the fourth is refused without a purchase.
        for (int id = 1500112; id > 1500108; id--) {
            contextMenu(home, id, R.string.trackingStart);
            // The refused fourth request shows the subscriptions toast, so there is no frequency
            // dialog to click.
            if (id == 1500109) break;
            androidx.appcompat.app.AlertDialog frequency = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // Position 1 in the frequency list gives 30 minutes, as the stored update frequency
            // checked below shows.
            frequency.getListView().performItemClick(null, 1, 1);
            idle();
        }
        assertEquals(app.getString(R.string.subscriptionsMessage), ShadowToast.getTextOfLatestToast());
        assertFalse(store.getAd(1500109).isTracked());
        assertEquals(3, store.getTrackedAds().size());
        assertEquals(30, store.getAd(1500112).getUpdateFrequency());
        JobInfo job = scheduler.getPendingJob(1500112);
        // 30 minutes × 60 s × 1000 ms = 1800000 ms; the job id is the ad id, and the extras carry
        // it again as adId.
        assertEquals(30 * 60 * 1000L, job.getIntervalMillis());
        assertEquals(1500112, job.getExtras().getInt("adId"));
        assertTrue(job.isPersisted());
        assertEquals(AdBidNotificationJobService.class.getName(), job.getService().getClassName());
        assertEquals(3, scheduler.getAllPendingJobs().size());

        // The entries come from before the pick, hence trackingStop is listed; picking it cancels
        // only this job, leaving 2 of 3.
        assertTrue(contextMenu(home, 1500112, R.string.trackingStop).contains(app.getString(R.string.trackingStop)));
        assertFalse(store.getAd(1500112).isTracked());
        assertNull(scheduler.getPendingJob(1500112));
        assertEquals(2, scheduler.getAllPendingJobs().size());
    }

    @Test
    public void withBasicAFourthAdIsTrackedFromTheResults() throws Exception {
        BillingClient.addTestPurchase("advertentiechecker.subscription.basic");
        // Three ads are marked tracked directly in the database, so 1500104 becomes the fourth.
        for (int id = 1500101; id < 1500104; id++) {
            Ad ad = store.getAd(id);
            ad.setTracked(true);
            store.updateAd(ad);
        }
        AdListActivity list = SearchAdsTest.search(SearchAdsTest.form());
        RecyclerView rows = list.getRecyclerView();
        View row = null;
        // The loop has no bound: it relies on the row for 1500104 being among the attached
        // children.
        for (int i = 0; row == null; i++) {
            if (store.getAd(1500104).getTitle().equals(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString())) row = rows.getChildAt(i);
        }
        row.findViewById(R.id.itemLayout).performLongClick();
        idle();
        // The toggle action starts tracking and opens the frequency dialog that is clicked next.
        assertTrue(actionModeMenu(list.getWindow().getDecorView()).performIdentifierAction(R.id.toggle, 0));
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        assertTrue(store.getAd(1500104).isTracked());
        assertEquals(4, store.getTrackedAds().size());
        assertEquals(1500104, app.getSystemService(JobScheduler.class).getPendingJob(1500104).getExtras().getInt("adId"));
    }

    /** Starts the ad's scheduled job as JobScheduler would and waits for it to finish. */
    private List<Notification> runJob(int adId) throws Exception {
        Ad ad = store.getAd(adId);
        ad.setTracked(true);
        ad.setUpdateFrequency(15);
        store.updateAd(ad);
        // Synced after marking the ad tracked at 15 minutes, so a pending job with its extras
        // exists.
        new AdScheduler().syncJob(app, ad);
        PersistableBundle extras = app.getSystemService(JobScheduler.class).getPendingJob(adId).getExtras();
        Constructor<?> c = JobParameters.class.getDeclaredConstructors()[0];
        // Of the declared constructors, the one with the most parameters is chosen and called by
        // reflection.
        for (Constructor<?> k : JobParameters.class.getDeclaredConstructors()) if (k.getParameterCount() > c.getParameterCount()) c = k;
        Object[] args = new Object[c.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = c.getParameterTypes()[i];
            // Every int becomes adId, so the job id matches the ad; booleans get false, the bundle
            // gets the scheduled extras, and anything else gets null.
            args[i] = t == int.class ? adId : t == boolean.class ? false : t == PersistableBundle.class ? extras : null;
        }
        ServiceController<AdBidNotificationJobService> service = Robolectric.buildService(AdBidNotificationJobService.class).create();
        // Counted before the run, so each run must add exactly one result log.
        int logs = store.getAllSearchResults().size();
        service.get().onStartJob((JobParameters) c.newInstance(args));
        waitFor(() -> shadowOf(service.get()).getIsJobFinished());
        rescheduled = shadowOf(service.get()).getIsRescheduleNeeded();
        service.destroy();
        assertEquals(logs + 1, store.getAllSearchResults().size());
        // Returns all notifications posted so far, not only this run's, which is why earlier ones
        // are cancelled before running again.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void bidJobStoresChangedBidAndNotifiesOnce() throws Exception {
        // The first run finds a new bid of € 150,00, stores it and posts one notification.
        Notification n = runJob(1500101).get(0);
        assertEquals("€ 150,00", store.getAd(1500101).getBid());
        assertEquals("Gazelle herenfiets 28 inch: hoogste bod € 150,00", n.extras.getString(Notification.EXTRA_TITLE));
        android.content.Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(AdDetailActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(1500101, prefs.getInt("lastJob", 0));
        assertTrue(prefs.getString("lastJobResults", "").contains("€ 150,00"));
        assertEquals(1, store.getAllSearchResults().get(0).getResult());
        assertFalse(rescheduled);

        app.getSystemService(NotificationManager.class).cancelAll();
        // With the bid unchanged, nothing is posted and the job asks to be rescheduled.
        assertTrue(runJob(1500101).isEmpty()); // unchanged bid
        assertTrue(rescheduled);
        // This ad's page shows € 0,00, so nothing is posted and the stored bid stays null.
        assertTrue(runJob(1500103).isEmpty()); // page shows € 0,00
        assertNull(store.getAd(1500103).getBid());
    }

    @Test
    public void homeStripShowsRecentAdsWithIconsAndBidsAndOpensDetail() {
        // 1500104 gets tracking, favourite and a bid; 1500103 gets tracking only; 1500105 gets a
        // euro-text price instead of cents.
        Ad bid = store.getAd(1500104);
        bid.setTracked(true);
        bid.setFavorite(true);
        bid.setBid("€ 800,00");
        store.updateAd(bid);
        Ad none = store.getAd(1500103);
        none.setTracked(true);
        store.updateAd(none);
        // Formatted at runtime rather than written out, so the expected text matches the locale
        // data in use.
        String euros = java.text.NumberFormat.getCurrencyInstance(new java.util.Locale("nl", "NL")).format(19.99);
        Ad stored = store.getAd(1500105);
        stored.setPrice(euros); // a price kept as euro text
        store.updateAd(stored);

        MainActivity home = home();
        // Consumes the first-use intro start, so the later calls see the detail screen.
        shadowOf(home).getNextStartedActivity(); // the intro on first use
        assertEquals(10, ((LinearLayout) home.findViewById(R.id.id_gallery)).getChildCount());
        assertNull(stripRow(home, 1500102));
        View row = stripRow(home, 1500104);
        assertEquals(View.VISIBLE, row.findViewById(R.id.favorite).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tracking).getVisibility());
        assertEquals("Hoogste bod: € 800,00", price(row));
        assertEquals("Hoogste bod: -", price(stripRow(home, 1500103)));
        // An untracked ad shows its price, ending in 89,00, and no tracking icon.
        assertTrue(price(stripRow(home, 1500112)).endsWith("89,00"));
        assertEquals(euros, price(stripRow(home, 1500105)));
        assertNotEquals(View.VISIBLE, stripRow(home, 1500112).findViewById(R.id.tracking).getVisibility());

        row.findViewById(R.id.image).performClick();
        android.content.Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(AdDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The image click passes the Ad serialized under "ad"; a click on the row itself also
        // opens the detail screen.
        assertEquals(1500104, ((Ad) detail.getSerializableExtra("ad")).getId().intValue());
        row.performClick();
        assertEquals(AdDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
