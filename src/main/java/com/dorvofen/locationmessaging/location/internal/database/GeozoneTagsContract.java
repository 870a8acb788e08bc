/*
 * Declares the GeofenceTags table, where each row ties one tag value to a geofence id from the
 * Geofences table; the composite primary key allows a given value only once per geofence.
 */
package com.dorvofen.locationmessaging.location.internal.database;

import android.provider.BaseColumns;

/**
 * Contract interface for querying tags that are associated with Geofence objects.
 *
 */
public interface GeozoneTagsContract {

    String TABLE_NAME = "GeofenceTags";

    String SQL_CREATE_TABLE = "CREATE TABLE " + GeozoneTagsContract.TABLE_NAME +
            " ("+
            GeozoneTagsContract.Entry.COLUMN_GEOFENCE_ID+" INTEGER NOT NULL, "+
            GeozoneTagsContract.Entry.COLUMN_VALUE+" INTEGER NOT NULL, "+
            "PRIMARY KEY ("+GeozoneTagsContract.Entry.COLUMN_GEOFENCE_ID+","+GeozoneTagsContract.Entry.COLUMN_VALUE+"), " +
            "FOREIGN KEY ("+GeozoneTagsContract.Entry.COLUMN_GEOFENCE_ID+") REFERENCES " + GeozoneContract.TABLE_NAME + "(" + Entry._ID + ")"+
            ")";

    interface Entry extends BaseColumns {
        public static final String COLUMN_GEOFENCE_ID = "GeofenceId";
        public static final String COLUMN_VALUE = "Value";
    }
}
