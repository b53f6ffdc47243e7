/*
 * Robolectric tests in the nl-rNL locale, so prices read like "€ 12,50", for product suggestions
 * on the home screen, the results screen, the suggestion grid and the detail buttons. Products
 * come from the test server inherited from AppTestSupport, and the app finds it through the system
 * property "advertentiechecker.productApiUrl". The drawing helper draws a screen onto a bitmap and
 * then waits until the gallery fills. The "showSuggestions" preference and a failing product path
 * must both hide the suggestions. The test that changes the property puts the working path back in
 * a finally block, so later tests still reach the server.
 */
package com.valneno.android.app.advertentiechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valneno.android.app.advertentiechecker.db.AdRepository;
import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;



/** Product suggestions: home screen, results screen, suggestion grid and the detail buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "nl-rNL")
public class SuggestionsTest extends AppTestSupport {
    /**
     * Holds "lastJob", which the home screen follows, and "showSuggestions".
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Name and query are the same text. The stored id is set on the criteria, and no notification
     * or job is set up.
     */
    protected static SearchCriteria saveSearch(String query) {
        SearchCriteria criteria = new SearchCriteria();
        criteria.setName(query);
        criteria.setQuery(query);
        criteria.setSearchOnTitleAndDescription(false);
        criteria.setId(AdRepository.getInstance(RuntimeEnvironment.getApplication()).insertSearchCriteria(criteria));
        return criteria;
    }

    /** Draws the screen as the window would, then waits for the gallery; returns its first item. */
    protected static View drawAndWaitForGallery(Activity activity, String title) throws InterruptedException {
        // A 480×800 bitmap gives the canvas a phone-sized area.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        ViewGroup area = activity.findViewById(R.id.suggestionsLayout);
        // The && evaluates the gallery lookup only after the area has a child, so the
        // cast-and-count is never tried before the gallery is there.
        waitFor(() -> area.getChildCount() > 0 && ((ViewGroup) area.findViewById(R.id.id_gallery)).getChildCount() > 0);
        View item = ((ViewGroup) area.findViewById(R.id.id_gallery)).getChildAt(0);
        // A null title skips the check, for screens whose products are not known in advance.
        assertTrue(title == null || title.equals(((TextView) item.findViewById(R.id.title)).getText().toString()));
        return item;
    }

    @Test
    public void homeScreenShowsProductsForLastSearchOrRandomOne() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no search stored, products still appear, so no title is checked.
        drawAndWaitForGallery(activity, null);

        int id = saveSearch("muis").getId();
        new SearchCriteriaRegistry(activity).execute(id);
        // Waits until the search has run and become "lastJob", which decides the products the next
        // home screen shows.
        waitFor(() -> prefs.getInt("lastJob", -1) == id);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View item = drawAndWaitForGallery(activity, "Draadloze muis voor laptop");
        // Dutch formatting: a comma for decimals and a space after the euro sign.
        assertEquals("€ 12,50", ((TextView) item.findViewById(R.id.price)).getText().toString());
        item.findViewById(R.id.image).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link carries the product page URL and a "subid" equal to the product number
        // 9200000105.
        assertTrue(link.getDataString().contains("url=https://www.bol.com/nl/p/draadloze-muis-voor-laptop/9200000105/&f=API&subid=9200000105"));
    }

    @Test
    public void resultsScreenShowsProductsForItsSearch() throws Exception {
        // The search travels in the "searchCriteria" extra, as when the list screen is opened from
        // a search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdListActivity.class)
                .putExtra("searchCriteria", saveSearch("fietstas"));
        AdListActivity activity = Robolectric.buildActivity(AdListActivity.class, intent).setup().get();
        View item = drawAndWaitForGallery(activity, "Fietstas dubbel waterdicht");
        assertEquals("€ 39,95", ((TextView) item.findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void suggestionsActionOpensGridForTheSearch() throws Exception {
        SearchCriteria criteria = saveSearch("fiets");
        SearchCriteriaListActivity list = Robolectric.buildActivity(SearchCriteriaListActivity.class).setup().get();
        // Uses the three-argument constructor with true, then picks the suggestions menu item as a
        // tap would.
        SearchCriteriaActionModeCallback callback = new SearchCriteriaActionModeCallback(list, criteria, true);
        ActionMode mode = list.startActionMode(callback);
        callback.onActionItemClicked(mode, mode.getMenu().findItem(R.id.suggestionsByBol));
        Intent opened = shadowOf(list).getNextStartedActivity();

        SuggestionListActivity grid = Robolectric.buildActivity(SuggestionListActivity.class, opened).setup().get();
        RecyclerView recycler = grid.findViewById(R.id.suggestion_list);
        waitFor(() -> recycler.getAdapter() != null);
        // The grid for "fiets" holds three products.
        assertEquals(3, recycler.getAdapter().getItemCount());
        // Plain ints as measure specs carry mode bits 0, so both sizes are UNSPECIFIED. The layout
        // call then gives the list its 480×800 bounds, so it creates the child views that
        // getChildAt reads.
        recycler.measure(480, 800);
        recycler.layout(0, 0, 480, 800);
        View cell = recycler.getChildAt(0);
        assertEquals("Fietsslot met ketting", ((TextView) cell.findViewById(R.id.title)).getText().toString());
        assertEquals("€ 24,99", ((TextView) cell.findViewById(R.id.info)).getText().toString());
        cell.findViewById(R.id.thumbnail).performClick();
        // Tapping the thumbnail opens the product link, which carries the product number as
        // "subid".
        assertTrue(shadowOf(grid).getNextStartedActivity().getDataString().contains("subid=9200000101"));
    }

    @Test
    public void detailScreenShowsOneProductButton() {
        Ad ad = new Ad();
        // The ad URL points at the test server, so the detail screen loads its page from there.
        ad.setUrl(server.getUrl() + "/v/445/464/m1500101-gazelle-herenfiets-28-inch");
        AdDetailActivity activity = Robolectric.buildActivity(AdDetailActivity.class,
                new Intent().putExtra("ad", ad)).setup().get();
        View suggestions = activity.findViewById(R.id.bolSuggestions);
        View deals = activity.findViewById(R.id.bolDeals);
        View shown = suggestions.getVisibility() == View.VISIBLE ? suggestions : deals;
        // Exactly one of the two buttons is visible, and the test clicks whichever it is.
        assertTrue(suggestions.getVisibility() == View.VISIBLE ^ deals.getVisibility() == View.VISIBLE);
        shown.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://partner.bol.com/click/"));
    }

    @Test
    public void suggestionsHiddenWhenSwitchedOffOrSearchFails() throws Exception {
        // With suggestions switched off, the area is gone right after the first draw, with no
        // wait.
        prefs.edit().putBoolean("showSuggestions", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        assertEquals(View.GONE, main.findViewById(R.id.suggestionsLayout).getVisibility());
        // Started without an "ad" extra, the detail screen still hides both buttons.
        AdDetailActivity detail = Robolectric.buildActivity(AdDetailActivity.class).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.bolSuggestions).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.bolDeals).getVisibility());

        prefs.edit().putBoolean("showSuggestions", true).commit();
        // Points the product API at a path that gives no products, so loading fails.
        System.setProperty("advertentiechecker.productApiUrl", server.getUrl() + "/catalog/none");
        try {
            MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
            failed.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            // The failure arrives asynchronously, so the test waits until the area becomes GONE.
            waitFor(() -> failed.findViewById(R.id.suggestionsLayout).getVisibility() == View.GONE);
        } finally {
            // Restores the search path that the other tests in this run expect.
            System.setProperty("advertentiechecker.productApiUrl", server.getUrl() + "/catalog/v4/search");
        }
    }
}
