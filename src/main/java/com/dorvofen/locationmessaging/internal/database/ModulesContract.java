/*
 * Names the Modules table and its columns and builds the CREATE TABLE statement that
 * ModuleDatabaseHelper runs; that helper writes only Name and Version, so Data stays null.
 */
package com.dorvofen.locationmessaging.internal.database;

public interface ModulesContract {

    String NAME = "Modules";
    String COLUMN_ID = "ID";
    String COLUMN_NAME = "Name";
    String COLUMN_VERSION = "Version";
    String COLUMN_DATA = "Data";
    String SQL_CREATE =
            "CREATE TABLE " + NAME + " (" +
                    ModulesContract.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ModulesContract.COLUMN_NAME + " VARCHAR(100) NOT NULL" + ", " +
                    ModulesContract.COLUMN_VERSION + " INTEGER NOT NULL" + ", " +
                    ModulesContract.COLUMN_DATA + " VARCHAR(100) NULL" +
                    ")";
}
