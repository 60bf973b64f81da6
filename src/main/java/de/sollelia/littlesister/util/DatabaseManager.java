/*
 * Keeps one static Couchbase Lite database handle, named littlesister, shared by the whole
 * process.
 */
package de.sollelia.littlesister.util;

import android.content.Context;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;

/**
 * Holds the app's local database of trackings.
 */
public class DatabaseManager {
    private static final String TAG = "DatabaseManager";
    private static final String DATABASE_NAME = "littlesister";
    /**
     * Null until openDatabase succeeds.
     */
    private static Database database;

    public static Database getDatabase() {
        return database;
    }

    public static void openDatabase(Context context) {
        try {
            // Each call replaces the handle without closing the previous one; opening the same
            // name reaches the same stored documents, so data survives a reopen.
            database = new Database(DATABASE_NAME, new DatabaseConfiguration(context));
        } catch (CouchbaseLiteException e) {
            // On failure the earlier handle, or null, stays in place.
            Log.e(TAG, e.getLocalizedMessage());
        }
    }
}
