/*
 * Database module that queues analytics events as JSON strings in the Analytics table.
 * SQLiteDatabaseManager obtains the module's identity from getName and getVersion and calls
 * onCreate to build the table. Every write runs inside a transaction that counts only when
 * setTransactionSuccessful is reached. If an exception skips that call, endTransaction in the
 * finally block rolls the change back and the exception propagates. Events are read oldest first
 * in batches, counted, and deleted either by row id or by matching the JSON text.
 */
package com.dorvofen.locationmessaging.internal.analytics;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseHelper;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseManager;
import com.dorvofen.locationmessaging.log.Logging;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AnalyticsDatabaseHelper implements SQLiteDatabaseHelper {
    public static final String TAG = AnalyticsDatabaseHelper.class.getSimpleName();
    public static final String MODULE_NAME = AnalyticsDatabaseHelper.class.getCanonicalName();
    /**
     * Schema version reported to the database manager through getVersion.
     */
    public static final int VERSION = 1;

    private final SQLiteDatabaseManager mDbManager;

    public AnalyticsDatabaseHelper(SQLiteDatabaseManager databaseManager) {
        mDbManager = databaseManager;
    }

    @Override
    @NonNull
    public String getName() {
        // The fully qualified class name serves as this module's identifier.
        return MODULE_NAME;
    }

    @Override
    @NonNull
    public int getVersion() {
        return VERSION;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logging.d(TAG, "onCreate()", null);
        db.execSQL(AnalyticsContract.SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {}

    /*
     * Begin Analytics CRUD operations.
     */

    public long insertEvent(final String event) {
        // A null event is rejected with -1 before the database is opened, the same value a failed
        // insert returns.
        if (event == null) {
            return -1;
        }

        long retVal = -1;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            final ContentValues insertValues = AnalyticsContract.toContentValues(event);
            // The values carry no _ID and no other column is unique, so the replace policy never
            // comes into play and each call adds a new row; the new row id is returned.
            retVal = db.insertWithOnConflict(AnalyticsContract.TABLE_NAME, null, insertValues, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            // db is still null if getWritableDatabase threw, and then there is no transaction to
            // end.
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }
        return retVal;
    }

    public int deleteEvent(final Long id) {
        int retVal = -1;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            // A null id becomes the text "null", which matches no integer _ID, so nothing is
            // deleted and 0 is returned.
            retVal = db.delete(AnalyticsContract.TABLE_NAME, AnalyticsContract.Entry._ID + "=?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();

        } finally {
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }
        return retVal;
    }

    public int removeEvents(final List<String> events) {
        int retVal = -1;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();

            // One placeholder per event keeps the JSON text out of the SQL; for three events the
            // clause becomes eventJsonString in (?,?,?).
            final StringBuilder whereBuilder = new StringBuilder(AnalyticsContract.Entry.COLUMN_EVENT_JSON + " in (");
            for (int i = 0, n = events.size(); i < n; i++) {
                if (i > 0) {
                    whereBuilder.append(",");
                }
                whereBuilder.append("?");
            }
            whereBuilder.append(")");

            // Deletes every row whose JSON equals any given string, so an event stored twice is
            // removed twice, and returns the number of rows deleted.
            retVal = db.delete(AnalyticsContract.TABLE_NAME, whereBuilder.toString(), events.toArray(new String[events.size()]));
            db.setTransactionSuccessful();

        } finally {
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }
        return retVal;
    }

    public List<String> getUnsentEvents(int numToSend) {
        final List<String> retVal = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getReadableDatabase();
            // Oldest first by the text timestamp, so a batch takes the events queued earliest.
            final String sortOrder = AnalyticsContract.Entry.COLUMN_EVENT_TIMESTAMP + " ASC";
            // numToSend becomes the SQL LIMIT; for example 50 returns at most 50 rows.
            cursor = db.query(
                    AnalyticsContract.TABLE_NAME,
                    null, // Return all columns
                    null, // All rows
                    null, // No filter strings
                    null, // Do not group rows
                    null, // Do not filter row groups
                    sortOrder,
                    String.valueOf(numToSend)
            );
            while (cursor.moveToNext()) {
                final String event = AnalyticsContract.fromCursor(cursor);
                // Rows whose JSON column reads back as null are skipped, so the list can be
                // shorter than the row count.
                if (event != null) {
                    retVal.add(event);
                }
            }

        } finally {
            // Only the cursor is closed here; the database stays open for the manager that handed
            // it out.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return retVal;
    }

    public int getUnsentEventCount() {
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            db = mDbManager.getReadableDatabase();
            cursor = db.query(
                    AnalyticsContract.TABLE_NAME,
                    null, // Return all columns
                    null, // No filter String
                    null, // No filter string values
                    null, // Do not group rows
                    null, // Do not Filter row groups
                    null // Do not sort
            );
            // Counts by querying every row and reading the cursor's size; the finally block still
            // closes the cursor after this return.
            return cursor.getCount();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
