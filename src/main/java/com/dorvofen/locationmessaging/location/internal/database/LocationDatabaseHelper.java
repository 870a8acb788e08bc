/*
 * Stores geofences together with their event types and tags in three tables, and notifies
 * registered listeners after each insert, update or delete. Each write runs in one transaction on
 * the writable database: the geofence row is written first, then its child rows are deleted and
 * reinserted from the Geozone's lists. Each read loads the matching geofence rows into a
 * SparseArray keyed by id, then populateValidEventTypes and populateTags query the child tables
 * with an IN list of those keys and replace each affected Geozone with a copy that carries its
 * lists. Listeners are called after the transaction has ended, on the caller's thread.
 */
package com.dorvofen.locationmessaging.location.internal.database;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.dorvofen.locationmessaging.entities.EventType;
import com.dorvofen.locationmessaging.entities.Geozone;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseHelper;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseManager;
import com.dorvofen.locationmessaging.internal.utils.SelectionBuilder;
import com.dorvofen.locationmessaging.location.internal.LocationDatabaseListener;
import com.dorvofen.locationmessaging.log.Logging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database helper for {@link Geozone} objects.
 */
public class LocationDatabaseHelper implements SQLiteDatabaseHelper {
    public static final String TAG = LocationDatabaseHelper.class.getSimpleName();

    public static final String MODULE_NAME = LocationDatabaseHelper.class.getCanonicalName();
    public static final int VERSION = 1;

    private final SQLiteDatabaseManager dbManager;
    /**
     * A HashSet registers a listener only once however often it is added, and gives no set
     * notification order; getListeners returns this live set rather than a copy.
     */
    private final Set<LocationDatabaseListener> mListeners = new HashSet<>();

    /**
     * Creates new instance of {@link LocationDatabaseHelper} instance.
     *
     * @param dbManager Database Manager.
     */
    public LocationDatabaseHelper(SQLiteDatabaseManager dbManager) {
        this.dbManager = dbManager;
    }

    public Set<LocationDatabaseListener> getListeners() {
        return mListeners;
    }

    public void addListener(LocationDatabaseListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(LocationDatabaseListener listener) {
        mListeners.remove(listener);
    }

    @Override
    @NonNull
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    /**
     * Creates Geofences first, then the tag and event-type tables, whose foreign keys reference
     * its _ID column.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Logging.d(LocationDatabaseHelper.TAG, "Creating table " + GeozoneContract.TABLE_NAME + "...", null);

        db.execSQL(GeozoneContract.SQL_CREATE_TABLE);

        Logging.d(LocationDatabaseHelper.TAG, "Creating table " + GeozoneContract.TABLE_NAME + "... Success!", null);

        Logging.d(LocationDatabaseHelper.TAG, "Creating table " + GeozoneTagsContract.TABLE_NAME + "...", null);
        db.execSQL(GeozoneTagsContract.SQL_CREATE_TABLE);
        Logging.d(LocationDatabaseHelper.TAG, "Creating table " + GeozoneTagsContract.TABLE_NAME + "... Success!", null);

        Logging.d(LocationDatabaseHelper.TAG, "Creating table GeofencesEventTypes...", null);

        db.execSQL(EventTypesContract.SQL_CREATE_TABLE);

        Logging.d(LocationDatabaseHelper.TAG, "Creating table GeofencesEventTypes... Success!", null);

    }

    /**
     * Only logs the version pair; no table is altered.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
        Logging.d(LocationDatabaseHelper.TAG, "onUpgrade() - fromVersion=" + fromVersion + " toVersion=" + toVersion, null);
    }

    /**
     * Returns null for a null id or when no row has that id. Otherwise the single geofence is put
     * into a one-entry SparseArray, so the same populate helpers that the list queries use can
     * attach its event types and tags.
     */
    @Nullable
    public Geozone getGeofence(@NonNull Long id) {
        if (id == null) return null;

        Geozone geofence = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbManager.getReadableDatabase();
            SelectionBuilder builder = new SelectionBuilder()
                    .table(GeozoneContract.TABLE_NAME)
                    .where(GeozoneContract.Entry._ID + "=?", id.toString());

            c = builder.query(db, null, null);

            if (c.moveToNext()) {
                geofence = GeozoneContract.fromCursor(c);
            }

            if (null == geofence) {
                return null;
            }

            SparseArray<Geozone> list = new SparseArray<>(1);
            // The key is the id reduced modulo Integer.MAX_VALUE to fit an int; for an id such as
            // 42 the key is 42, and the populate helpers query the child tables with that key.
            list.put((int) (geofence.id() % Integer.MAX_VALUE), geofence);

            populateValidEventTypes(db, list);
            populateTags(db, list);

            // Read back from the array because the populate helpers replace the entry with a
            // rebuilt Geozone and leave the original object as it was.
            return list.valueAt(0);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Inserts {@link Geozone} instance into the database. If a geofence already
     * exists with the same id, it is replaced.
     *
     * @param geozone Geozone instance.
     * @return Row id.
     */
    public long insertGeofence(@NonNull Geozone geozone) {
        Logging.d(TAG, "insertGeofence()", null);

        // Stays -1 for a null geozone; insertWithOnConflict also returns -1 when the insert fails.
        long rowId = -1;

        if (geozone == null) {
            Logging.w(TAG, "Geofence is null.", null);
            return rowId;
        }

        SQLiteDatabase db = null;

        try {
            db = dbManager.getWritableDatabase();

            // One transaction covers the geofence row and all its child rows, so if any step
            // throws, endTransaction runs without setTransactionSuccessful and every change is
            // rolled back.
            db.beginTransaction();

            ContentValues values = GeozoneContract.toContentValues(geozone);
            // CONFLICT_REPLACE removes any existing row with the same _ID before inserting.
            // Because _ID is the INTEGER PRIMARY KEY, the returned row id equals the geozone id on
            // success.
            rowId = db.insertWithOnConflict(GeozoneContract.TABLE_NAME, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);

            // A replaced geofence keeps none of its earlier event types or tags.
            deleteEventTypesForGeofence(db, geozone.id());
            deleteTagsForGeozone(db, geozone.id());
            insertValidEventTypesForGeofence(db, geozone.id(), geozone.validEventTypes());
            insertTagsForGeozone(db, geozone.id(), geozone.tags());

            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }

        // Each listener receives the returned row id only after the transaction has ended.
        for (LocationDatabaseListener lis : mListeners) {
            lis.onGeofenceInserted(rowId);
        }

        return rowId;
    }

    /**
     * Updates given <code>geofence</code> into the database. The update criterion
     * is the <code>id</code> of the geofence.
     *
     * @param geozone Geofence instance.
     * @return Number of updated rows.
     */
    public int updateGeofence(@NonNull Geozone geozone) {
        int rowsUpdated = 0;

        if (geozone == null) {
            Logging.w(TAG, "Geofence is null.", null);
            return rowsUpdated;
        }

        SQLiteDatabase db = null;
        try {
            db = dbManager.getWritableDatabase();

            db.beginTransaction();

            // The values include _ID, so the update rewrites the id column with the same value it
            // is matched on.
            ContentValues values = GeozoneContract.toContentValues(geozone);

            SelectionBuilder builder = new SelectionBuilder()
                    .table(GeozoneContract.TABLE_NAME)
                    .where(GeozoneContract.Entry._ID + "=?", Long.toString(geozone.id()));

            // Because _ID is the primary key, this is 1 when the geofence exists and 0 when no row
            // has the id.
            rowsUpdated = builder.update(db, values);

            // Event types and tags are replaced as a whole: old rows are deleted before the new
            // lists are inserted.
            deleteEventTypesForGeofence(db, geozone.id());
            insertValidEventTypesForGeofence(db, geozone.id(), geozone.validEventTypes());
            deleteTagsForGeozone(db, geozone.id());
            insertTagsForGeozone(db, geozone.id(), geozone.tags());

            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }
        // Listeners get the geozone id, not the number of updated rows.
        for (LocationDatabaseListener lis : mListeners) {
            lis.onGeofenceUpdated(geozone.id());
        }

        return rowsUpdated;
    }

    /**
     * Deletes given <code>geofence</code> from the database. The delete criterion
     * is the value of the <code>_id</code> attribute of the geofence.
     *
     * @param id Id of the geofence to delete.
     * @return Returns <code>numRows</code> representing number of rows affected.
     */
    public int deleteGeofence(Long id) {
        // A null id returns 0 without opening the database or notifying listeners.
        if (id == null) return 0;

        int numRows = 0;

        SQLiteDatabase db = null;
        try {
            db = dbManager.getWritableDatabase();

            db.beginTransaction();

            SelectionBuilder builder = new SelectionBuilder()
                    .table(GeozoneContract.TABLE_NAME)
                    .where(GeozoneContract.Entry._ID + "=?", id.toString());

            // Deletes only the row in the Geofences table that matches the id.
            numRows = builder.delete(db);

            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }
        // Listeners are notified with the id even when numRows is 0.
        for (LocationDatabaseListener lis : mListeners) {
            lis.onGeofenceDeleted(id);
        }

        return numRows;
    }

    /**
     * @return List of all geofences.
     */
    public List<Geozone> getAllGeofences() {
        // Keyed by the reduced id so the populate helpers can match child rows to their geofence.
        // A SparseArray keeps its keys sorted, so geofences with ids 7 and 3 come out in the order
        // 3, 7.
        SparseArray<Geozone> resultList = new SparseArray<>();
        SQLiteDatabase db = null;
        List<Geozone> output;
        Cursor c = null;

        try {
            db = dbManager.getReadableDatabase();

            c = new SelectionBuilder()
                    .table(GeozoneContract.TABLE_NAME)
                    .query(db, null, null);

            Geozone geofence;
            while (c.moveToNext()) {
                geofence = GeozoneContract.fromCursor(c);
                resultList.put((int) (geofence.id() % Integer.MAX_VALUE), geofence);
            }

            populateValidEventTypes(db, resultList);

            populateTags(db, resultList);

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        // Built after the cursor is closed; its size is the number of distinct keys, and it is in
        // ascending key order.
        output = new ArrayList<>(resultList.size());

        for (int i = 0, n = resultList.size(); i < n; i++) {
            output.add(resultList.valueAt(i));
        }

        return output;
    }

    /**
     *
     * @return List of geofences which are currently monitored.
     */
    public List<Geozone> getMonitoredGeofences() {
        SparseArray<Geozone> geofenceList = new SparseArray<>();
        SQLiteDatabase db = null;
        List<Geozone> resultList;
        Cursor c = null;

        try {
            db = dbManager.getReadableDatabase();

            SelectionBuilder builder = new SelectionBuilder()
                    .table(GeozoneContract.TABLE_NAME)
                    .where(GeozoneContract.Entry.COLUMN_ISMONITORED + "=1");
            c = builder.query(db, null, null);

            Geozone geofence;
            while (c.moveToNext()) {
                geofence = GeozoneContract.fromCursor(c);
                geofenceList.put((int) (geofence.id() % Integer.MAX_VALUE), geofence);
            }

            populateValidEventTypes(db, geofenceList);

            populateTags(db, geofenceList);

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        resultList = new ArrayList<>(geofenceList.size());

        for (int i = 0, n = geofenceList.size(); i < n; i++) {
            resultList.add(geofenceList.valueAt(i));
        }

        return resultList;
    }

    /**
     * Follows the same steps as getMonitoredGeofences, but keeps only rows whose IsInside column
     * holds 1.
     */
    public List<Geozone> getInsideGeofences() {
        SparseArray<Geozone> geofenceList = new SparseArray<>();
        SQLiteDatabase db = null;
        List<Geozone> resultList;
        Cursor c = null;

        try {
            db = dbManager.getReadableDatabase();

            SelectionBuilder builder = new SelectionBuilder()
                    .table(GeozoneContract.TABLE_NAME)
                    .where(GeozoneContract.Entry.COLUMN_ISINSIDE + "=1");
            c = builder.query(db, null, null);

            Geozone geofence;
            while (c.moveToNext()) {
                geofence = GeozoneContract.fromCursor(c);
                geofenceList.put((int) (geofence.id() % Integer.MAX_VALUE), geofence);
            }

            populateValidEventTypes(db, geofenceList);

            populateTags(db, geofenceList);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        resultList = new ArrayList<>(geofenceList.size());

        for (int i = 0, n = geofenceList.size(); i < n; i++) {
            resultList.add(geofenceList.valueAt(i));
        }

        return resultList;
    }

    /**
     * Builds one query of the form GeofenceId in (?,?,...) with one placeholder per key; keys 3
     * and 7 give "GeofenceId in (?,?)" with params {"3","7"}. Matching rows are grouped by key,
     * then each geofence with at least one row is replaced by a copy carrying that list. Geofences
     * with no rows are left unchanged.
     */
    private void populateValidEventTypes(SQLiteDatabase db, SparseArray<Geozone> geofenceList) {
        Cursor c = null;
        try {
            String[] params = new String[geofenceList.size()];
            StringBuilder selection = new StringBuilder(EventTypesContract.Entry.COLUMN_GEOFENCE_ID);
            selection.append(" in (");
            for (int i = 0, n = geofenceList.size(); i < n; i++) {
                params[i] = String.valueOf(geofenceList.keyAt(i));

                if (i > 0) {
                    selection.append(",");
                }
                selection.append("?");
            }
            selection.append(")");

            // The projection fixes the column order that the loop below reads by index: 0 is the
            // geofence id, 1 is the event type ordinal.
            String[] columns = {EventTypesContract.Entry.COLUMN_GEOFENCE_ID, EventTypesContract.Entry.COLUMN_EVENT_TYPE};

            c = db.query(EventTypesContract.TABLE_NAME, columns,
                    selection.toString(), params, null, null, null);

            long id;
            int key;
            EventType value;
            SparseArray<List<EventType>> tempList = new SparseArray<>(geofenceList.size());
            List<EventType> item;
            while (c.moveToNext()) {

                id = c.getLong(0);
                key = (int) (id % Integer.MAX_VALUE);
                // The ordinal is turned back into an enum constant by index, as
                // EventTypesContract.fromCursor does.
                value = EventType.values()[c.getInt(1)];

                // On the first row for a key the default empty list starts a new group; later rows
                // for that key append to the list already stored.
                item = tempList.get(key, new ArrayList<EventType>());
                item.add(value);
                tempList.put(key, item);
            }

            int key2;
            Geozone orig;
            Geozone mod;
            for (int i = 0, n = tempList.size(); i < n; i++) {
                key2 = tempList.keyAt(i);
                orig = geofenceList.get(key2);
                // The rebuilt copy is put back at the same key, so callers must read the array
                // again rather than keep the earlier reference.
                mod = orig.toBuilder().validEventTypes(tempList.valueAt(i)).build();
                geofenceList.put(key2, mod);
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

    }

    /**
     * Uses the same IN query and grouping as populateValidEventTypes, but reads the Value column
     * as a string tag and sets the copy's tags.
     */
    private void populateTags(SQLiteDatabase db, SparseArray<Geozone> geofenceList) {
        Cursor c = null;
        try {
            String[] params = new String[geofenceList.size()];
            StringBuilder selection = new StringBuilder(GeozoneTagsContract.Entry.COLUMN_GEOFENCE_ID);
            selection.append(" in (");
            for (int i = 0, n = geofenceList.size(); i < n; i++) {
                params[i] = String.valueOf(geofenceList.keyAt(i));

                if (i > 0) {
                    selection.append(",");
                }
                selection.append("?");
            }
            selection.append(")");

            String[] columns = {GeozoneTagsContract.Entry.COLUMN_GEOFENCE_ID, GeozoneTagsContract.Entry.COLUMN_VALUE};

            c = db.query(GeozoneTagsContract.TABLE_NAME, columns,
                    selection.toString(), params, null, null, null);

            long id;
            int key;
            String value;
            SparseArray<List<String>> tempList = new SparseArray<>(geofenceList.size());
            List<String> item;
            while (c.moveToNext()) {

                id = c.getLong(0);
                key = (int) (id % Integer.MAX_VALUE);
                value = c.getString(1);

                item = tempList.get(key, new ArrayList<String>());
                item.add(value);
                tempList.put(key, item);
            }

            int key2;
            Geozone orig;
            Geozone mod;
            for (int i = 0, n = tempList.size(); i < n; i++) {
                key2 = tempList.keyAt(i);
                orig = geofenceList.get(key2);
                mod = orig.toBuilder().tags(tempList.valueAt(i)).build();
                geofenceList.put(key2, mod);
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

    }

    /**
     * Returns how many inserts were issued; a null or empty list writes nothing and returns 0.
     * Under CONFLICT_REPLACE a repeated event type overwrites the same (GeofenceId, EventType)
     * row, so a list [A, A] stores one row yet returns 2.
     */
    private int insertValidEventTypesForGeofence(SQLiteDatabase db, long geofenceId, List<EventType> eventTypes) {
        int result = 0;
        if (eventTypes == null || eventTypes.size() == 0) {
            Logging.w(TAG, "Event type is null or empty.", null);
            return result;
        }
        ContentValues evTypeCV;
        evTypeCV = new ContentValues();
        for (EventType et : eventTypes) {
            // One ContentValues is reused, so it is cleared before each event type is put.
            evTypeCV.clear();
            evTypeCV.put(EventTypesContract.Entry.COLUMN_GEOFENCE_ID, geofenceId);
            // Stored as the ordinal, which populateValidEventTypes turns back into the enum by
            // index.
            evTypeCV.put(EventTypesContract.Entry.COLUMN_EVENT_TYPE, et.ordinal());
            db.insertWithOnConflict(EventTypesContract.TABLE_NAME, null, evTypeCV,
                    SQLiteDatabase.CONFLICT_REPLACE);
            result += 1;
        }
        return result;
    }

    /**
     * Returns the number of event-type rows removed, 0 when the geofence had none.
     */
    private int deleteEventTypesForGeofence(SQLiteDatabase db, long geofenceId) {
        return new SelectionBuilder()
                .table(EventTypesContract.TABLE_NAME)
                .where(EventTypesContract.Entry.COLUMN_GEOFENCE_ID + "=?", Long.toString(geofenceId))
                .delete(db);
    }

    private int deleteTagsForGeozone(SQLiteDatabase db, long geozoneId) {
        return new SelectionBuilder()
                .table(GeozoneTagsContract.TABLE_NAME)
                .where(GeozoneTagsContract.Entry.COLUMN_GEOFENCE_ID + "=?", Long.toString(geozoneId))
                .delete(db);
    }

    /**
     * Returns how many inserts were issued; a null or empty list returns 0 without logging. As
     * with event types, a repeated tag replaces the same composite-key row, so ["a", "a"] stores
     * one row but returns 2.
     */
    private int insertTagsForGeozone(SQLiteDatabase db, long geozoneId, List<String> tags) {
        int result = 0;
        if (tags == null || tags.isEmpty()) {
            return result;
        }
        ContentValues cv = new ContentValues();
        // The geofence id is set once because only the Value entry changes between iterations, and
        // each put overwrites it.
        cv.put(GeozoneTagsContract.Entry.COLUMN_GEOFENCE_ID, geozoneId);

        for (String tag : tags) {
            cv.put(GeozoneTagsContract.Entry.COLUMN_VALUE, tag);
            db.insertWithOnConflict(GeozoneTagsContract.TABLE_NAME, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
            result += 1;
        }
        return result;
    }
}
