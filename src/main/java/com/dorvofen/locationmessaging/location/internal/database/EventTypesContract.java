/*
 * Defines the EventTypes table, which links a geofence id in the Geofences table to each event
 * type it accepts, and turns one stored row back into an EventType.
 */
package com.dorvofen.locationmessaging.location.internal.database;

import android.provider.BaseColumns;

import com.dorvofen.locationmessaging.entities.EventType;

import net.sqlcipher.Cursor;

final class EventTypesContract {
    public static final String TABLE_NAME = "EventTypes";
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            " ("+
            Entry.COLUMN_GEOFENCE_ID+" INTEGER NOT NULL, "+
            Entry.COLUMN_EVENT_TYPE+" INTEGER NOT NULL, "+
            "PRIMARY KEY ("+Entry.COLUMN_GEOFENCE_ID+","+Entry.COLUMN_EVENT_TYPE+"), " +
            "FOREIGN KEY ("+Entry.COLUMN_GEOFENCE_ID+") REFERENCES " + GeozoneContract.TABLE_NAME + "(" + Entry._ID + ")"+
            ")";

    private EventTypesContract() {}

    public interface Entry extends BaseColumns {
        public static final String COLUMN_GEOFENCE_ID = "GeofenceId";
        public static final String COLUMN_EVENT_TYPE = "EventType";
    }

    /**
     * The column holds the enum ordinal, so the read value is used as an index into
     * EventType.values(); a stored 1 gives the second constant, and reordering the enum changes
     * what existing rows mean.
     */
    public static EventType fromCursor(Cursor c) {
        int colIndx = c.getColumnIndex(Entry.COLUMN_EVENT_TYPE);
        int ordinal = c.getInt(colIndx);
        return EventType.values()[ordinal];
    }
}
