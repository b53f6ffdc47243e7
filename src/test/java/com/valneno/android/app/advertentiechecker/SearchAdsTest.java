/*
 * Fills the new-search form through its fields, list dialogs and category pickers, runs the search
 * and checks both the query string SiteServer last received and the rows the ad list renders.
 * Static helpers carry the flow: choose picks a row from a dialog, pickCategory walks two picker
 * activities and hands each result back with receiveResult, and search starts the list and waits
 * until its adapter is set and no dialog is showing. Further tests cover paging on scroll, sorting
 * and the list/grid switch, opening an ad, the images dialog and refusal of an inverted price
 * range.
 */
package com.valneno.android.app.advertentiechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.valneno.android.app.advertentiechecker.db.AdRepository;
import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;
import com.valneno.android.app.advertentiechecker.util.AdFetcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.util.ArrayList;
import java.util.List;

import standin.SiteServer;

/** Searching ads from a new search form against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchAdsTest extends AppTestSupport {

    @After
    public void restoreData() {
        // System properties outlive a test, so the value imagesAction sets would otherwise reach
        // later tests.
        System.clearProperty("standin.data");
    }

    static SearchCriteriaDetailActivity form() {
        // With no intent the form opens empty, as for a new search.
        return start(SearchCriteriaDetailActivity.class, null);
    }

    static Intent next(Activity from) {
        // Returns and consumes the next intent the activity started, or null if there is none.
        return shadowOf(from).getNextStartedActivity();
    }

    static void choose(Activity form, int button, int which) {
        // The button opens an AlertDialog list; which is the zero-based row, passed as both
        // position and id.
        form.findViewById(button).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    /** Picks a group's row, then a subcategory's row, in the picker screens. */
    static SubCategoryListActivity pickCategory(Activity form, int group, int sub) {
        // The category button starts the group picker; picking a group there starts the
        // subcategory picker.
        form.findViewById(R.id.category).performClick();
        Intent pick = next(form);
        MainCategoryListActivity picker = start(MainCategoryListActivity.class, pick);
        picker.getListView().performItemClick(null, group, group);
        Intent subIntent = next(picker);
        SubCategoryListActivity subs = start(SubCategoryListActivity.class, subIntent);
        subs.getListView().performItemClick(null, sub, sub);
        // Results go back in reverse order, subcategory to group picker and then group picker to
        // form, so the picker has the subcategory choice before the form reads its result.
        shadowOf(picker).receiveResult(subIntent, shadowOf(subs).getResultCode(), shadowOf(subs).getResultIntent());
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        return subs;
    }

    /** Runs the form's search from the toolbar and waits for the first page. */
    static AdListActivity search(Activity form) throws Exception {
        shadowOf(form).clickMenuItem(R.id.search);
        AdListActivity list = start(AdListActivity.class, next(form));
        // Loading shows a dialog, so the first page counts as loaded once the adapter exists and
        // the latest dialog is no longer showing.
        waitFor(() -> list.getRecyclerView().getAdapter() != null && !loading());
        return list;
    }

    static boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Whatever dialog is latest counts, so any other dialog still showing also reads as
        // loading.
        return dialog != null && dialog.isShowing();
    }

    static String row(AdListActivity list, int i) {
        idle();
        RecyclerView rv = list.getRecyclerView();
        // Non-breaking spaces in the formatted text are turned into plain ones, so expected
        // strings and patterns can use ordinary spaces.
        return (((TextView) rv.getChildAt(i).findViewById(R.id.title)).getText() + " / "
                + ((TextView) rv.getChildAt(i).findViewById(R.id.info)).getText()).replace('\u00a0', ' ');
    }

    static Menu menu(Activity list) {
        idle();
        // Idling first lets pending menu updates reach the toolbar before items are read.
        return ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void newSearchSendsTheFormAndListsTheMatchingAds() throws Exception {
        SearchCriteriaDetailActivity form = form();
        ((EditText) form.findViewById(R.id.contains)).setText("versnellingen");
        ((CheckBox) form.findViewById(R.id.searchOnTitleAndDescription)).setChecked(true);
        // Row 1 of the minimum price and row 5 of the maximum end up in the query as the range
        // 1000 to 25000, and distance row 1 as distanceMeters=3000.
        choose(form, R.id.minPrice, 1);
        choose(form, R.id.maxPrice, 5);
        choose(form, R.id.distance, 1);
        ((EditText) form.findViewById(R.id.zipCode)).setText("3511");
        // Group row 2 and subcategory row 2 produce l1CategoryId=445 and l2CategoryId=464 in the
        // query.
        pickCategory(form, 2, 2);
        AdListActivity list = search(form);

        assertTrue(SiteServer.getLastSearch().contains("&attributeRanges[]=PriceCents%3A1000%3A25000"
                + "&l1CategoryId=445&l2CategoryId=464&postcode=3511&distanceMeters=3000&query=versnellingen&searchOnTitleAndDescription=true"));
        assertEquals("Advertenties (1)", list.getTitle().toString());
        // The pattern leaves the day's last digit, the hour and the tens of minutes open, so the
        // rendered local time may vary.
        assertTrue(row(list, 0).matches("Gazelle herenfiets 28 inch / € 175,00 \\| Utrecht \\| 2024-03-0\\d \\d\\d:\\d5"));
    }

    @Test
    public void scrollingAppendsTheNextPageUntilAnEmptyOne() throws Exception {
        // A page size of 10 makes the first request and the title show 10 ads.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("numberOfResults", "10").commit();
        AdListActivity list = search(form());
        RecyclerView rv = list.getRecyclerView();
        assertEquals("Advertenties (10)", list.getTitle().toString());

        // Scrolling to the end fetches offset 10; the title reaching 12 means that page held 2
        // more ads.
        rv.scrollBy(0, 5000);
        waitFor(() -> list.getTitle().toString().equals("Advertenties (12)") && !loading());
        assertTrue(SiteServer.getLastSearch().startsWith("limit=10&offset=10&"));
        List<String> siteOrder = new ArrayList<>();
        // Every row is bound through the adapter, so rows not attached to the view are compared
        // too, against the ads fetched in one request of up to 30.
        for (Ad ad : new AdFetcher().fetchListings(new SearchCriteria(), 30, false)) siteOrder.add(ad.getTitle());
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        assertEquals(siteOrder, rows);
        // A further scroll requests offset 20, which returns nothing: the site order above holds
        // 12 ads in total.
        rv.scrollBy(0, -100);
        waitFor(() -> SiteServer.getLastSearch().startsWith("limit=10&offset=20&") && !loading());

        Dialog lastLoad = ShadowDialog.getLatestDialog();
        rv.scrollBy(0, 100);
        idle();
        // The same dialog is still the latest, so after the empty page a scroll started no new
        // load.
        assertSame(lastLoad, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sortMenuAndListGridToggle() throws Exception {
        AdListActivity list = search(form());
        int[] sorts = {R.id.sort_price_asc, R.id.sort_price_desc, R.id.sort_date_asc, R.id.sort_date_desc};
        // Expected first-row prefixes, one for each sort item in the order clicked.
        String[] first = {"Batavus damesfiets met mand / Bieden |", "Elektrische fiets Sparta / € 950,00 |",
                "Gazelle herenfiets 28 inch /", "Fietsendrager voor trekhaak /"};
        for (int i = 0; i < sorts.length; i++) {
            shadowOf(list).clickMenuItem(sorts[i]);
            assertTrue(menu(list).findItem(sorts[i]).isChecked());
            assertTrue(row(list, 0).startsWith(first[i]));
        }

        // Each click on view_mode switches adapter, layout manager and icon; the first click gives
        // the grid and the second returns to the list.
        for (boolean grid : new boolean[] {true, false}) {
            shadowOf(list).clickMenuItem(R.id.view_mode);
            assertEquals(grid ? AdGridAdapter.class : AdListAdapter.class, list.getRecyclerView().getAdapter().getClass());
            assertEquals(grid, list.getRecyclerView().getLayoutManager() instanceof GridLayoutManager);
            assertEquals(grid ? R.drawable.baseline_grid_24 : R.drawable.baseline_list_24,
                    shadowOf(menu(list).findItem(R.id.view_mode).getIcon()).getCreatedFromResId());
            // Switching view keeps the last sort, so row 0 is still the date-descending first ad.
            assertTrue(row(list, 0).startsWith(first[3]));
        }
    }

    @Test
    public void tappingAnAdOpensItsDetailOrWithOpenAdInAppTheChooser() throws Exception {
        AdListActivity list = search(form());
        idle();
        // Without the in-app setting a tap starts AdDetailActivity with the Ad as an extra, and
        // its WebView loads the ad's URL under the server's /v/ path.
        list.getRecyclerView().getChildAt(0).performClick();
        Intent open = next(list);
        Ad ad = (Ad) open.getSerializableExtra("ad");
        AdDetailActivity detail = start(AdDetailActivity.class, open);
        assertTrue(ad.getUrl().startsWith(server.getUrl() + "/v/"));
        assertEquals(ad.getUrl(), shadowOf((android.webkit.WebView) detail.findViewById(R.id.adWebView)).getLastLoadedUrl());

        // A basic subscription purchase is registered before settings open; the openAdInApp row is
        // then found by position in the fragment's list and clicked.
        BillingClient.addTestPurchase("advertentiechecker.subscription.basic");
        SettingsActivity settings = start(SettingsActivity.class, null);
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView items = prefs.getView().findViewById(android.R.id.list);
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i) == prefs.findPreference("openAdInApp")) {
                items.performItemClick(null, i, i);
            }
        }
        list.getRecyclerView().getChildAt(0).performClick();
        Intent chooser = next(list);
        // With the setting on, the tap starts a chooser around a view intent for another package,
        // with a link built from the ad id.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("nl.marktplaats.android", view.getPackage());
        assertEquals("marktplaats://advertisements/m" + ad.getId() + "/", view.getDataString());
    }

    @Test
    @Config(qualifiers = "w800dp")
    public void imagesActionShowsTheCarouselOrThePrimaryImage() throws Exception {
        AdListActivity list = search(form());
        assertTrue(row(list, 0).startsWith("Gazelle herenfiets"));
        // The first pass shows 3 images; with standin.data then pointing at a folder that does not
        // exist, the second shows 1.
        for (int images : new int[] {3, 1}) {
            // A long press starts the row's action mode; its images item sits in the window's
            // decor view rather than in the list.
            list.getRecyclerView().getChildAt(0).performLongClick();
            idle();
            list.getWindow().getDecorView().findViewById(R.id.images).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gallery) != null);
            assertEquals(images, ((Gallery) ShadowDialog.getLatestDialog().findViewById(R.id.gallery)).getAdapter().getCount());
            ShadowDialog.getLatestDialog().dismiss();
            System.setProperty("standin.data", "no-such-folder");
        }
    }

    @Test
    public void categoryPickerReturnsASubcategoryOrAGroup() throws Exception {
        // Rows are sorted by name: in the file's order rows 1 and 2 would be the other two groups.
        SearchCriteriaDetailActivity form = form();
        SubCategoryListActivity subs = pickCategory(form, 2, 2);
        assertEquals("Fietsen en brommers", subs.getTitle().toString());
        // Row 0 of the subcategory list is disabled and row 1 enabled.
        assertFalse(subs.getListAdapter().getView(0, null, subs.getListView()).isEnabled());
        assertTrue(subs.getListAdapter().getView(1, null, subs.getListView()).isEnabled());
        Button category = form.findViewById(R.id.category);
        assertEquals("Herenfietsen", category.getText().toString());
        // A long press on the chosen category toasts the full group and subcategory path.
        category.performLongClick();
        assertEquals("Fietsen en brommers | Herenfietsen", ShadowToast.getTextOfLatestToast());

        category.performClick();
        Intent pick = next(form);
        MainCategoryListActivity picker = start(MainCategoryListActivity.class, pick);
        // Long-pressing group row 1 returns the group itself, so the form shows the group's name
        // with no subcategory.
        picker.getListView().getOnItemLongClickListener().onItemLongClick(picker.getListView(), null, 1, 1);
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Computers en software", category.getText().toString());
    }

    @Test
    public void minimumPriceAboveMaximumIsRefused() throws Exception {
        SearchCriteriaDetailActivity form = form();
        // Minimum row 4 is above maximum row 1, so saving shows the invalidPrice toast and stores
        // nothing.
        choose(form, R.id.minPrice, 4);
        choose(form, R.id.maxPrice, 1);
        shadowOf(form).clickMenuItem(R.id.saveSearchCriteria);
        idle();
        assertEquals(form.getString(R.string.invalidPrice), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AdRepository.getInstance(form).getAllSearchCriteria().size());
    }
}
