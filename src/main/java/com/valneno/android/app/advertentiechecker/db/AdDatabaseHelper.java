/*
 * Creates and migrates the SQLite schema used by the ad repository, which has three tables: ads,
 * searchCriteria and searchResults, at schema version 3. A fresh install runs onCreate to build
 * all three tables. An older file runs onUpgrade instead, which reuses the two private helpers to
 * bring version 1 or 2 up to the current shape inside one transaction.
 */
package com.valneno.android.app.advertentiechecker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdDatabaseHelper extends SQLiteOpenHelper {

    public AdDatabaseHelper(Context context) {
        // Schema version 3 is what the upgrade branches below are written against, so opening a
        // file stored at a lower version routes through onUpgrade.
        super(context, "adDB", null, 3);
    }

    /**
     * This is the same DDL as the searchResults statement in onCreate, and the two must stay
     * identical so that upgraded and fresh databases end up with the same table.
     */
    private void createSearchResultsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE searchResults (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "numberOfResults INTEGER, " +
                "scName TEXT, " +
                "time TEXT" +
                ");");
    }

    private void addUpdateFrequencyColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE ads ADD COLUMN updateFrequency INTEGER");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id has no AUTOINCREMENT here, so each ad row keeps the id supplied in the caller's
        // values rather than a generated one.
        db.execSQL("CREATE TABLE ads (id INTEGER PRIMARY KEY, " +
                "scId INTEGER, " +
                "adUrl TEXT, " +
                "distance TEXT, " +
                "hasRead INTEGER, " +
                "highestBid TEXT, " +
                "isFavorite INTEGER, " +
                "isTracking INTEGER, " +
                "imageUrl TEXT, " +
                "notification INTEGER, " +
                "content TEXT, " +
                "place TEXT, " +
                "price TEXT, " +
                "since TEXT, " +
                "status TEXT, " +
                "title TEXT, " +
                "updateFrequency INTEGER, " +
                "FOREIGN KEY (scId) REFERENCES searchCriteria (id) " +
                ");");
        db.execSQL("CREATE TABLE searchCriteria (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "categoryId INTEGER, " +
                "contains TEXT, " +
                "distance INTEGER, " +
                "hasSearchOnTitleAndDescription INTEGER, " +
                "minPrice INTEGER, " +
                "maxPrice INTEGER, " +
                "notification INTEGER, " +
                "place TEXT, " +
                "updateFrequency INTEGER, " +
                "zipCode TEXT" +
                ");");
        db.execSQL("CREATE TABLE searchResults (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "numberOfResults INTEGER, " +
                "scName TEXT, " +
                "time TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            db.beginTransaction();

            //version 1 => 3
            if (oldVersion == 1) {
                createSearchResultsTable(db);
                addUpdateFrequencyColumn(db);
            }
            //version 2 => 3
            else if (oldVersion == 2) {
                addUpdateFrequencyColumn(db);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
}
