/*
 * Defines the preference table schema, its type codes, and the mapping between Preference objects
 * and rows of an SQLCipher database. toContentValues turns a Preference into column values for
 * writing. fromCursor rebuilds a Preference from the current cursor row, reading only the column
 * its type code selects, and keyExists checks whether any row has a given key name. The table has
 * no column for stringSet, so a string-set value is lost when written and read back through these
 * methods.
 */
package com.dorvofen.locationmessaging.internal.preferences;

import android.content.ContentValues;
import android.provider.BaseColumns;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Contract for the preference table
 */
final class PreferenceContract {

    public static final String TABLE_NAME = "preference_table";
    /**
     * The schema puts no uniqueness constraint on KeyName, so several rows can share one key;
     * keyExists only reports whether at least one such row exists.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + PreferenceEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + PreferenceEntry.COLUMN_TYPE + " INTEGER,"
                    + PreferenceEntry.COLUMN_KEY_NAME + " TEXT,"
                    + PreferenceEntry.COLUMN_BOOLEAN + " INTEGER, "
                    + PreferenceEntry.COLUMN_STRING + " TEXT, "
                    + PreferenceEntry.COLUMN_INT + " INTEGER, "
                    + PreferenceEntry.COLUMN_FLOAT + " REAL, "
                    + PreferenceEntry.COLUMN_LONG + " INTEGER)";

    public static final String SQL_DROP_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Codes stored in the Type column; fromCursor switches on them to pick the value column to
     * read.
     */
    public static final int PREF_TYPE_STRING = 0;
    public static final int PREF_TYPE_BOOL = 1;
    public static final int PREF_TYPE_LONG = 2;
    public static final int PREF_TYPE_INT = 3;
    public static final int PREF_TYPE_FLOAT = 4;
    public static final int PREF_TYPE_STRING_SET = 5;

    private PreferenceContract() {
    }

    public static abstract class PreferenceEntry implements BaseColumns {
        public static final String COLUMN_TYPE = "Type";
        public static final String COLUMN_KEY_NAME = "KeyName";
        public static final String COLUMN_BOOLEAN = "Boolean";
        public static final String COLUMN_STRING = "String";
        public static final String COLUMN_INT = "Integer";
        public static final String COLUMN_LONG = "Long";
        public static final String COLUMN_FLOAT = "Float";
    }

    public static final String[] ALL_COLUMNS = {
            PreferenceEntry._ID,
            PreferenceEntry.COLUMN_TYPE,
            PreferenceEntry.COLUMN_KEY_NAME,
            PreferenceEntry.COLUMN_BOOLEAN,
            PreferenceEntry.COLUMN_STRING,
            PreferenceEntry.COLUMN_INT,
            PreferenceEntry.COLUMN_LONG,
            PreferenceEntry.COLUMN_FLOAT
    };

    /**
     * Writes type and key, then each non-null value to its own column. Preference.builder defaults
     * every value to non-null, so such a preference fills all value columns, not only the one for
     * its type. stringSet has no column and is dropped.
     */
    public static ContentValues toContentValues(Preference pref) {
        ContentValues values = new ContentValues();
        values.put(PreferenceEntry.COLUMN_TYPE, pref.prefType());
        values.put(PreferenceEntry.COLUMN_KEY_NAME, pref.keyName());
        if(pref.boolValue() != null) values.put(PreferenceEntry.COLUMN_BOOLEAN, pref.boolValue() ? 1 : 0);
        if(pref.stringValue() != null) values.put(PreferenceEntry.COLUMN_STRING, pref.stringValue());
        if(pref.intValue() != null) values.put(PreferenceEntry.COLUMN_INT, pref.intValue());
        if(pref.longValue() != null) values.put(PreferenceEntry.COLUMN_LONG, pref.longValue());
        if(pref.floatValue() != null) values.put(PreferenceEntry.COLUMN_FLOAT, pref.floatValue());
        return values;
    }

    /**
     * Reads the current row without moving the cursor, so the caller must position it first. Only
     * the value column named by the type is read, and the other fields keep the builder's
     * defaults. For example, a type 1 row with Boolean 1 gives boolValue true, stringValue "" and
     * intValue 0, while type 5 or an unknown type leaves every default in place.
     */
    public static Preference fromCursor(Cursor cursor) {
        int type = cursor.getInt(cursor.getColumnIndex(PreferenceEntry.COLUMN_TYPE));
        Preference.Builder builder = Preference.builder()
                .prefType(type)
                .keyName(cursor.getString(cursor.getColumnIndex(PreferenceEntry.COLUMN_KEY_NAME)));
        switch (type) {
            case PreferenceContract.PREF_TYPE_STRING:
                builder.stringValue(cursor.getString(cursor.getColumnIndex(PreferenceEntry.COLUMN_STRING)));
                break;
            case PreferenceContract.PREF_TYPE_BOOL:
                // Any stored value other than 1 gives false.
                builder.boolValue(cursor.getInt(cursor.getColumnIndex(PreferenceEntry.COLUMN_BOOLEAN)) == 1);
                break;
            case PreferenceContract.PREF_TYPE_FLOAT:
                builder.floatValue(cursor.getFloat(cursor.getColumnIndex(PreferenceEntry.COLUMN_FLOAT)));
                break;
            case PreferenceContract.PREF_TYPE_INT:
                builder.intValue(cursor.getInt(cursor.getColumnIndex(PreferenceEntry.COLUMN_INT)));
                break;
            case PreferenceContract.PREF_TYPE_LONG:
                builder.longValue(cursor.getLong(cursor.getColumnIndex(PreferenceEntry.COLUMN_LONG)));
                break;
            case PreferenceContract.PREF_TYPE_STRING_SET: //won't get set this way
            default:
                break;
        }
        return builder.build();
    }

    /**
     * Queries the rows whose key name matches and reports whether any came back. The finally block
     * closes the cursor even when the query or the count throws.
     */
    public static boolean keyExists(SQLiteDatabase db, String key) {
        boolean exists = false;
        Cursor cursor = null;
        String selection = PreferenceEntry.COLUMN_KEY_NAME + "=?";
        // Passing the key as a bound ? argument rather than concatenating it keeps quotes in a key
        // name from breaking the SQL.
        String[] selectionArgs = {key};
        try {
            cursor = db.query(
                    TABLE_NAME,                     // The table to query
                    ALL_COLUMNS,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null               // The sort order
            );
            exists = cursor.getCount() > 0;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exists;
    }
}
