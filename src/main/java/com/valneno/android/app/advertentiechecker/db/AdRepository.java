/*
 * Wraps the single writable SQLite database opened through AdDatabaseHelper and maps rows of the
 * ads, searchCriteria and searchResults tables to Ad, SearchCriteria, ResultLog and JobItem
 * objects. One shared instance, created lazily by getInstance, holds the open database for every
 * caller. Writes flatten a model into ContentValues through the adValues, searchCriteriaValues and
 * searchResultValues helpers. Reads run a query, walk the cursor from moveToFirst until
 * isAfterLast, fill a fresh model per row with a read helper, and close the cursor before
 * returning. Ads are tied to their criteria through scId, which several queries, counts and
 * deletes filter on.
 */
package com.valneno.android.app.advertentiechecker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.valneno.android.app.advertentiechecker.model.Ad;
import com.valneno.android.app.advertentiechecker.model.JobItem;
import com.valneno.android.app.advertentiechecker.model.ResultLog;
import com.valneno.android.app.advertentiechecker.model.SearchCriteria;

import java.util.ArrayList;
import java.util.List;

public class AdRepository {

    //db definition
    private static final String[] adColumns = { "id", "scId", "adUrl", "highestBid", "imageUrl",
                                                "content", "distance", "hasRead", "isFavorite",
                                                "isTracking", "notification", "place", "price",
                                                "since", "status", "title", "updateFrequency" };
    /**
     * These are the projections for the query calls. The read helpers find each column by name
     * with getColumnIndex, so the order in these arrays does not matter, but every column a read
     * helper asks for has to be listed.
     */
    private static final String[] searchCriteriaColumns = { "id", "categoryId", "contains", "distance",
            "hasSearchOnTitleAndDescription", "minPrice", "maxPrice", "notification",
            "name", "place", "updateFrequency", "zipCode" };

    private static final String[] searchResultColumns = { "id", "scName", "numberOfResults", "time" };

    //Singleton
    private static AdRepository instance = null;
    /**
     * Shared by every query and write of the one instance; the helper below owns its creation and
     * schema upgrades.
     */
    private SQLiteDatabase database = null;
    private SQLiteOpenHelper helper = null;

    //Condities
    private static final String HASREAD = " and hasRead = 0";

    /**
     * Calling getWritableDatabase makes the helper create the schema on a new file, or run
     * onUpgrade on an older one, before any query here runs.
     */
    private AdRepository(Context context) {
        this.helper = new AdDatabaseHelper(context);
        try {
            this.database = helper.getWritableDatabase();
        }
        catch(SQLException e) {
            //database stays null when it cannot be opened
        }
    }

    /**
     * Fills every field of ad from the cursor's current row, looking each column up by name. Flag
     * columns store 1 for true, so any other value, including 0, reads back as false.
     */
    private void readAd(Ad ad, Cursor cursor) {
        //0 = id
        ad.setId(cursor.getInt(cursor.getColumnIndex("id")));
        //2 = adUrl
        ad.setAdUrl(cursor.getString(cursor.getColumnIndex("adUrl")));
        //5 = content
        ad.setContent(cursor.getString(cursor.getColumnIndex("content")));
        //6 = distance
        ad.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
        //10 = notification
        ad.setNotification(cursor.getInt(cursor.getColumnIndex("notification")) == 1);
        //7 = hasRead
        ad.setHasRead(cursor.getInt(cursor.getColumnIndex("hasRead")) == 1);
        //3 = highestBid
        ad.setHighestBid(cursor.getString(cursor.getColumnIndex("highestBid")));
        //4 = imageUrl
        ad.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
        //8 = isFavorite
        ad.setFavorite(cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1);
        //9 = isTracking
        ad.setTracking(cursor.getInt(cursor.getColumnIndex("isTracking")) == 1);
        //11 = place
        ad.setPlace(cursor.getString(cursor.getColumnIndex("place")));
        //12 = price
        ad.setPrice(cursor.getString(cursor.getColumnIndex("price")));
        //1 = scId
        ad.setScId(cursor.getInt(cursor.getColumnIndex("scId")));
        //13 = since
        ad.setSince(cursor.getString(cursor.getColumnIndex("since")));
        //14 = status
        ad.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        //15 = title
        ad.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        //16 = updateFrequency
        ad.setUpdateFrequency(cursor.getInt(cursor.getColumnIndex("updateFrequency")));
    }

    /**
     * Puts id into the values too, so insertAd stores the ad under its own id and updateAd
     * rewrites id with the same value it matches on. Booleans become 1 or 0 to suit the == 1
     * checks in readAd.
     */
    private ContentValues adValues (Ad ad) {
        ContentValues values = new ContentValues();
        //0 = id
        values.put("id", ad.getId());
        //1 = scId
        values.put("scId", ad.getScId());
        //2 = adUrl
        values.put("adUrl", ad.getAdUrl());
        //3 = content
        values.put("content", ad.getContent());
        //4 = distance
        values.put("distance", ad.getDistance());
        //5 = notification
        values.put("notification", (ad.getNotification() ? 1 : 0));
        //6 = hasRead
        values.put("hasRead", (ad.getHasRead() ? 1 : 0));
        //7 = highestBid
        values.put("highestBid", ad.getHighestBid());
        //8 = imageUrl
        values.put("imageUrl", ad.getImageUrl());
        //9 = isFavorite
        values.put("isFavorite", (ad.isFavorite() ? 1 : 0));
        //10 = isTracking
        values.put("isTracking", (ad.isTracking() ? 1 : 0));
        //11 = place
        values.put("place", ad.getPlace());
        //12 = price
        values.put("price", ad.getPrice());
        //13 = since
        values.put("since", ad.getSince());
        //14 = status
        values.put("status", ad.getStatus());
        //15 = title
        values.put("title", ad.getTitle());
        //16 = updateFrequency
        values.put("updateFrequency", ad.getUpdateFrequency());
        return values;
    }

    /**
     * Leaves id out, so inserts get an AUTOINCREMENT id and updates keep the row's existing id.
     */
    private ContentValues searchCriteriaValues (SearchCriteria entry) {
        ContentValues values = new ContentValues();
        values.put("categoryId", entry.getCategoryId());
        values.put("contains", entry.getContains());
        values.put("distance", entry.getDistance());
        values.put("hasSearchOnTitleAndDescription", (entry.getHasSearchOnTitleAndDescription() ? 1 : 0));
        values.put("maxPrice", entry.getMaxPrice());
        values.put("minPrice", entry.getMinPrice());
        values.put("name", entry.getName());
        values.put("notification", (entry.getNotification() ? 1 : 0));
        values.put("place", entry.getPlace());
        values.put("updateFrequency", entry.getUpdateFrequency());
        values.put("zipCode", entry.getZipCode());
        return values;
    }

    /**
     * Also omits id, letting the searchResults AUTOINCREMENT key number each log entry.
     */
    private ContentValues searchResultValues (ResultLog entry) {
        ContentValues values = new ContentValues();
        values.put("scName", entry.getScName());
        values.put("numberOfResults", entry.getNumberOfResults());
        values.put("time", entry.getTime());
        return values;
    }

    /**
     * Only title and id are read from the row. The AD type tells callers which table the id
     * belongs to, since ids from ads and searchCriteria can coincide.
     */
    private void readAdListItem(JobItem item, Cursor cursor) {
        item.setName(cursor.getString(cursor.getColumnIndex("title")));
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setType(JobItem.ItemType.AD);
    }

    private void readCriteriaListItem(JobItem item, Cursor cursor) {
        item.setName(cursor.getString(cursor.getColumnIndex("name")));
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setType(JobItem.ItemType.SEARCHCRITERIA);
    }

    /**
     * categoryId is an INTEGER column read with getString, so SQLite hands back its decimal text;
     * for example, 42 becomes "42".
     */
    private void readSearchCriteria(SearchCriteria entry, Cursor cursor) {
        //0 == id
        entry.setId(cursor.getInt(cursor.getColumnIndex("id")));
        //1 == categoryId
        entry.setCategoryId(cursor.getString(cursor.getColumnIndex("categoryId")));
        //2 == contains
        entry.setContains(cursor.getString(cursor.getColumnIndex("contains")));
        //3 == distance
        entry.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
        //4 == hasSearchOnTitleAndDescription
        entry.setHasSearchOnTitleAndDescription(cursor.getInt(cursor.getColumnIndex("hasSearchOnTitleAndDescription")) == 1);
        //6 == maxPrice
        entry.setMaxPrice(cursor.getInt(cursor.getColumnIndex("maxPrice")));
        //5 == minPrice
        entry.setMinPrice(cursor.getInt(cursor.getColumnIndex("minPrice")));
        //8 == name
        entry.setName(cursor.getString(cursor.getColumnIndex("name")));
        //7 == notification
        entry.setNotification(cursor.getInt(cursor.getColumnIndex("notification")) == 1);
        //9 == place
        entry.setPlace(cursor.getString(cursor.getColumnIndex("place")));
        //10 == updateFrequency
        entry.setUpdateFrequency(cursor.getInt(cursor.getColumnIndex("updateFrequency")));
        //11 == zipCode
        entry.setZipCode(cursor.getString(cursor.getColumnIndex("zipCode")));
    }

    private void readSearchResult(ResultLog entry, Cursor cursor) {
        //0 == id
        entry.setId(cursor.getInt(cursor.getColumnIndex("id")));
        //1 == scName
        entry.setScName(cursor.getString(cursor.getColumnIndex("scName")));
        //2 == numberOfResults
        entry.setNumberOfResults(cursor.getInt(cursor.getColumnIndex("numberOfResults")));
        //3 == time
        entry.setTime(cursor.getString(cursor.getColumnIndex("time")));
    }

    /**
     * Lazily creates the one shared instance. The context from the first call builds the helper,
     * and contexts passed on later calls are ignored.
     */
    public static AdRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AdRepository(context);
        }
        return instance;
    }

    /**
     * For scId 7 the where clause becomes "scId = 7 and hasRead = 0", and the result is true as
     * soon as one such row exists. A null scId gives "scId = null", which matches no row, so the
     * answer is false.
     */
    public boolean hasUnreadAds(Integer scId) {
        Cursor cursor = database.query("ads", new String[] { "id" }, "scId = " + scId + HASREAD, null, null, null, null);
        boolean ret = cursor != null && cursor.moveToFirst();
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return ret;
    }

    /**
     * Because adValues includes the ad's id, inserting an id already in the table hits the primary
     * key, and SQLiteDatabase.insert returns -1 instead of adding a row. adExists lets callers
     * choose between insert and update.
     */
    public void insertAd(Ad ad) {
        ContentValues values = adValues(ad);
        //insert to ads table, return value is ignored
        database.insert("ads", null, values);
    }

    /**
     * The cast narrows the long row id returned by insert; a failed insert yields -1.
     */
    public int insertSearchCriteria(SearchCriteria entry) {
        ContentValues values = searchCriteriaValues(entry);
        return (int)database.insert("searchCriteria", null, values); //newly inserted id
    }

    public int insertSearchResult(ResultLog entry) {
        ContentValues values = searchResultValues(entry);
        return (int)database.insert("searchResults", null, values); //newly inserted id
    }

    /**
     * The Boolean true is bound as 1, so every ad of this criteria stops matching the hasRead = 0
     * filters. Returns the number of rows changed.
     */
    public int markAdsRead(Integer scId) {
        ContentValues values = new ContentValues();
        values.put("hasRead", true);
        return database.update("ads", values, "scId = " + scId, null);
    }

    /**
     * Matches on the ad's id; when no row has that id, nothing is written and no error is raised.
     */
    public void updateAd(Ad ad) {
        ContentValues values = adValues(ad);
        database.update("ads", values, "id = " + ad.getId(), null);
    }

    public void updateSearchCriteria(SearchCriteria searchCriteria) {
        ContentValues values = searchCriteriaValues(searchCriteria);
        database.update("searchCriteria", values, "id = " + searchCriteria.getId(), null);
    }


    /**
     * Selects only id and checks for a first row, so the result is whether any ad with this id is
     * stored.
     */
    public boolean adExists(Ad ad) {
        Cursor cursor = database.query("ads", new String[] { "id" }, "id = " + ad.getId(), null, null, null, null);
        boolean ret = cursor != null && cursor.moveToFirst();
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return ret;
    }

    /**
     * The title is bound through a ? argument rather than concatenated. The limit of 100 only caps
     * the rows fetched, since one match is enough for true.
     */
    public boolean adTitleExists(Ad ad) {
        Cursor cursor = database.query("ads", new String[]{"title"}, "title = ?", new String[]{ad.getTitle()}, null, null, null, "100");
        boolean ret = cursor != null && cursor.moveToFirst();
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return ret;
    }

    /**
     * Sums two counts: criteria with notification on plus ads being tracked, so 2 such criteria
     * and 3 tracked ads return 5. Running both reads in one transaction gives them the same view
     * of the data, and endTransaction in finally ends it even if a query throws.
     */
    public long countNotifiable() {
        long notifiables;
        database.beginTransaction();
        try {
            SQLiteStatement criteria = database.compileStatement("select count(*) from searchCriteria where notification = 1");
            SQLiteStatement tracked = database.compileStatement("select count(*) from ads where isTracking = 1");
            notifiables = criteria.simpleQueryForLong();
            notifiables += tracked.simpleQueryForLong();
            criteria.close();
            tracked.close();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return notifiables;
    }

    /**
     * Counts the rows that hasUnreadAds only tests for, using the same scId and HASREAD filter.
     * The finally block closes the compiled statement whether the query returns or throws.
     */
    public long countUnreadAds(Integer scId) {
        SQLiteStatement statement = database.compileStatement("select count(*) from ads where scId = " + scId + HASREAD);
        try {
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    /**
     * Removes only the ads whose scId equals the criteria's id. deleteSearchCriteria leaves these
     * rows in place, so dropping a criteria's ads takes this separate call.
     */
    public void deleteAdsForCriteria(SearchCriteria entry) {
        database.delete("ads", "scId = " + entry.getId(), null);
    }

    public void deleteAllAds() {
        database.delete("ads", null, null);
    }

    public void deleteSearchCriteria(SearchCriteria searchCriteria) {
        database.delete("searchCriteria", "id = " + searchCriteria.getId(), null);
    }

    /**
     * Returns null when no row has this id; otherwise the first row is read into a new Ad.
     */
    public Ad getAd(Integer adId) {
        Ad ad = null;
        Cursor cursor = database.query("ads", adColumns, "id = " + adId, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            ad = new Ad();
            readAd(ad, cursor);
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return ad;
    }

    /**
     * Returns favorites in descending id order; an empty result yields an empty list, not null.
     */
    public List<Ad> getFavoriteAds() {

        List<Ad> ads = new ArrayList<Ad>();
        Cursor cursor = database.query("ads", adColumns, "isFavorite = 1", null, null, null, "id DESC");
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Ad ad = new Ad();
                readAd(ad, cursor);
                ads.add(ad);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return ads;
    }

    /**
     * Same cursor walk as getFavoriteAds, filtered on isTracking instead of isFavorite.
     */
    public List<Ad> getTrackedAds() {

        List<Ad> ads = new ArrayList<Ad>();
        Cursor cursor = database.query("ads", adColumns, "isTracking = 1", null, null, null, "id DESC");
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Ad ad = new Ad();
                readAd(ad, cursor);
                ads.add(ad);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return ads;
    }

    /**
     * Returns at most ten ads, those with the highest ids, since the limit applies after ordering
     * by id DESC.
     */
    public List<Ad> getRecentAds() {

        List<Ad> ads = new ArrayList<Ad>();
        Cursor cursor = database.query("ads", adColumns, null, null, null, null, "id DESC", "10");
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Ad ad = new Ad();
                readAd(ad, cursor);
                ads.add(ad);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return ads;
    }

    /**
     * Builds one mixed list: every search criteria first, highest id first, then every tracked ad
     * in the same order. For example, 2 criteria and 1 tracked ad give three items, with the
     * criteria at positions 0 and 1.
     */
    public List<JobItem> getListItems() {

        List<JobItem> items = new ArrayList<JobItem>();
        Cursor cursor = database.query("searchCriteria", searchCriteriaColumns, null, null, null, null, "id DESC");
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                JobItem item = new JobItem();
                readCriteriaListItem(item, cursor);
                items.add(item);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();

        // The cursor variable is reused only after the first cursor is closed. The full ad
        // projection is fetched, although readAdListItem reads only title and id.
        cursor = database.query("ads", adColumns, "isTracking = 1", null, null, null, "id DESC");
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                JobItem item = new JobItem();
                readAdListItem(item, cursor);
                items.add(item);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();

        return items;
    }

    /**
     * Returns null when no criteria has this id.
     */
    public SearchCriteria getSearchCriteria(Integer criteriaId) {
        SearchCriteria criteria = null;
        Cursor cursor = database.query("searchCriteria", searchCriteriaColumns, "id = " + criteriaId, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            criteria = new SearchCriteria();
            readSearchCriteria(criteria, cursor);
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();

        return criteria;
    }

    public List<SearchCriteria> getAllSearchCriteria() {
        List<SearchCriteria> criterias = new ArrayList<SearchCriteria>();
        Cursor cursor = database.query("searchCriteria", searchCriteriaColumns, null, null, null, null, "id DESC");
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                SearchCriteria criteria = new SearchCriteria();
                readSearchCriteria(criteria, cursor);
                criterias.add(criteria);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();

        return criterias;
    }

    /**
     * Returns only criteria with notification stored as 1, the same set that the first count in
     * countNotifiable covers.
     */
    public List<SearchCriteria> getNotifyingSearchCriteria() {
        List<SearchCriteria> entries = new ArrayList<SearchCriteria>();
        Cursor cursor = database.query("searchCriteria", searchCriteriaColumns, "notification = 1", null, null, null, "id DESC");
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                SearchCriteria entry = new SearchCriteria();
                readSearchCriteria(entry, cursor);
                entries.add(entry);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return entries;
    }

    /**
     * Returns every log entry with the highest id first, so the most recently inserted entry leads
     * the list.
     */
    public List<ResultLog> getAllSearchResults() {
        List<ResultLog> entries = new ArrayList<ResultLog>();
        Cursor cursor = database.query("searchResults", searchResultColumns, null, null, null, null, "id DESC");
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ResultLog entry = new ResultLog();
                readSearchResult(entry, cursor);
                entries.add(entry);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return entries;
    }

    /**
     * Writes the unread filter inline instead of reusing HASREAD. The rows are the ones
     * countUnreadAds counts, returned here as full Ad objects with the highest id first.
     */
    public List<Ad> getUnreadAdsForCriteria(int criteriaId) {
        List<Ad> ads = new ArrayList<Ad>();
        Cursor cursor = database.query("ads", adColumns, "scId = " + criteriaId + " AND hasRead = 0", null, null, null, "id DESC");
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Ad ad = new Ad();
                readAd(ad, cursor);
                ads.add(ad);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) cursor.close();
        return ads;
    }


}
