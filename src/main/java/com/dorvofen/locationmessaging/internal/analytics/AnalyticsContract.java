/*
 * Defines the Analytics table and how rows are converted. There is an integer primary key, the
 * event as a JSON string and a text timestamp, both required. toContentValues stamps each event
 * with the current time when it is built, and fromCursor reads the JSON column from whatever row a
 * cursor is on.
 */
package com.dorvofen.locationmessaging.internal.analytics;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.dorvofen.locationmessaging.internal.utils.AnalyticsUtils;

import java.util.Date;

import net.sqlcipher.Cursor;

/**
 * Contract class that defines which columns belong to the Analytics database table.
 */
public final class AnalyticsContract {
    public static final String TABLE_NAME = "Analytics";

    /**
     * _ID is an INTEGER PRIMARY KEY and gets a value assigned when an insert leaves it out; the
     * timestamp is stored as TEXT, so sorting on it compares text.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " +
            TABLE_NAME + " (" + // Table name
            Entry._ID + " INTEGER PRIMARY KEY," +
            Entry.COLUMN_EVENT_JSON + " TEXT NOT NULL," +
            Entry.COLUMN_EVENT_TIMESTAMP + " TEXT NOT NULL" +
            ")";

    public static String fromCursor(Cursor c) {
        // Reads the current row only, so the cursor must already be on a valid row.
        return c.getString(c.getColumnIndex(Entry.COLUMN_EVENT_JSON));
    }

    public static ContentValues toContentValues(final String event) {
        final ContentValues cv = new ContentValues();
        cv.put(Entry.COLUMN_EVENT_JSON, event);
        // The timestamp records when the values were built, which is what getUnsentEvents later
        // sorts by.
        cv.put(Entry.COLUMN_EVENT_TIMESTAMP, AnalyticsUtils.getTimestamp(new Date()));
        return cv;
    }

    public interface Entry extends BaseColumns {
        String COLUMN_EVENT_JSON = "eventJsonString";
        String COLUMN_EVENT_TIMESTAMP = "timestamp";
    }

    // Prevents instantiation
    private AnalyticsContract() {}
}
