/*
 * Defines the Geofences table and converts between its rows and Geozone objects: toContentValues
 * flattens a Geozone into column values for writing, and fromCursor rebuilds one from the cursor's
 * current row. Both directions store the two flags as the integers 1 or 0. The _ID column is the
 * target of the foreign keys declared by the event-type and tag tables, which hold the
 * per-geofence lists.
 */
package com.dorvofen.locationmessaging.location.internal.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.dorvofen.locationmessaging.entities.Geozone;

import net.sqlcipher.Cursor;

/**
 * Contract declaration to communicate with {@link com.dorvofen.locationmessaging.location.internal.database.LocationDatabaseHelper}.
 */
final class GeozoneContract {
    public static final String TABLE_NAME = "Geofences";
    /**
     * The column order here does not affect fromCursor, which matches columns by name; IsMonitored
     * and IsInside are NOT NULL, so every inserted row must carry a 0 or 1 for each.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            " (" +
            Entry._ID + " INTEGER PRIMARY KEY," +
            Entry.COLUMN_NAME + " TEXT NOT NULL," +
            Entry.COLUMN_LATITUDE + " DECIMAL(9,6) NOT NULL," +
            Entry.COLUMN_LONGITUDE + " DECIMAL(9,6) NOT NULL," +
            Entry.COLUMN_RADIUS + " DECIMAL(10,5) NOT NULL," +
            Entry.COLUMN_TYPE + " TEXT NOT NULL," +
            Entry.COLUMN_LOCATIONCODE + " TEXT NULL," +
            Entry.COLUMN_DESCRIPTION + " TEXT NULL," +
            Entry.COLUMN_BSSID + " TEXT NULL," +
            Entry.COLUMN_SSID + " TEXT NULL," +
            Entry.COLUMN_ISMONITORED + " INT NOT NULL," +
            Entry.COLUMN_ISINSIDE + " INT NOT NULL" +
            ")";

    private GeozoneContract() {
    }

    /**
     * Inner class implementing {@link android.provider.BaseColumns}. Contains declaration of columns, types and indexes.
     */
    public interface Entry extends BaseColumns {
        public static final String COLUMN_NAME = "Name";
        public static final String COLUMN_LATITUDE = "Latitude";
        public static final String COLUMN_LONGITUDE = "Longitude";
        public static final String COLUMN_RADIUS = "Radius";
        public static final String COLUMN_TYPE = "Type";
        public static final String COLUMN_LOCATIONCODE = "LocationCode";
        public static final String COLUMN_DESCRIPTION = "Description";
        public static final String COLUMN_BSSID = "BSSID";
        public static final String COLUMN_SSID = "SSID";
        public static final String COLUMN_ISMONITORED = "IsMonitored";
        public static final String COLUMN_ISINSIDE = "IsInside";
    }

    /**
     * Walks every column the cursor returned and matches it by name rather than position, so a
     * query with any projection or column order still maps. Columns not named in the switch, and
     * columns a projection leaves out, set nothing on the builder. The cursor must already be
     * positioned on a row; the method neither moves it nor closes it.
     */
    public static Geozone fromCursor(Cursor c) {
        Geozone.Builder geozoneBuilder = Geozone.builder();
        String colName;
        int colCount = c.getColumnCount();
        for (int i = 0; i < colCount; i++) {
            colName = c.getColumnName(i);
            switch (colName) {
                case Entry._ID:
                    // _ID is read as a long; callers later reduce it modulo Integer.MAX_VALUE to
                    // key their SparseArray.
                    geozoneBuilder.id(c.getLong(i));
                    break;

                case Entry.COLUMN_NAME:
                    geozoneBuilder.name(c.getString(i));
                    break;

                case Entry.COLUMN_LATITUDE:
                    geozoneBuilder.latitude(c.getDouble(i));
                    break;

                case Entry.COLUMN_LONGITUDE:
                    geozoneBuilder.longitude(c.getDouble(i));
                    break;

                case Entry.COLUMN_RADIUS:
                    // Radius is read as a float although the column is declared DECIMAL(10,5).
                    geozoneBuilder.radius(c.getFloat(i));
                    break;

                case Entry.COLUMN_TYPE:
                    geozoneBuilder.type(c.getString(i));
                    break;

                case Entry.COLUMN_LOCATIONCODE:
                    geozoneBuilder.locationCode(c.getString(i));
                    break;

                case Entry.COLUMN_ISMONITORED:
                    // Only the exact value 1 reads as true; 0, or any other number such as 2,
                    // gives false.
                    geozoneBuilder.isMonitored(c.getInt(i) == 1);
                    break;

                case Entry.COLUMN_ISINSIDE:
                    geozoneBuilder.isInside(c.getInt(i) == 1);
                    break;
            }
        }
        return geozoneBuilder.build();
    }

    /**
     * The id is included, so the same values serve both the replace-by-key insert and the update
     * by id in LocationDatabaseHelper.
     */
    public static ContentValues toContentValues(Geozone geofence) {
        ContentValues geofenceContentValues = new ContentValues();
        geofenceContentValues.put(Entry._ID, geofence.id());
        geofenceContentValues.put(Entry.COLUMN_NAME, geofence.name());
        geofenceContentValues.put(Entry.COLUMN_LATITUDE, geofence.latitude());
        geofenceContentValues.put(Entry.COLUMN_LONGITUDE, geofence.longitude());
        geofenceContentValues.put(Entry.COLUMN_RADIUS, geofence.radius());
        geofenceContentValues.put(Entry.COLUMN_TYPE, geofence.type());
        geofenceContentValues.put(Entry.COLUMN_LOCATIONCODE, geofence.locationCode());
        // True becomes 1 and false becomes 0, the values fromCursor and the monitored and inside
        // queries test for.
        geofenceContentValues.put(Entry.COLUMN_ISMONITORED, geofence.isMonitored() ? 1 :
                0);
        geofenceContentValues.put(Entry.COLUMN_ISINSIDE, geofence.isInside() ? 1 :
                0);
        return geofenceContentValues;
    }
}
