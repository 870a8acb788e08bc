package com.dorvofen.locationmessaging.internal.database;

import android.support.annotation.NonNull;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A module of the shared database. SQLiteDatabaseManager#registerHelper records its name and
 * version in the Modules table and calls onCreate or onUpgrade when that version is missing or
 * differs.
 */
public interface SQLiteDatabaseHelper {

    /**
     * Unique module name, the key of its row in the Modules table.
     */
    @NonNull
    String getName();

    int getVersion();

    /**
     * Creates the module's tables.
     */
    void onCreate(SQLiteDatabase db);

    /**
     * Brings the module's tables from fromVersion to toVersion.
     */
    void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion);
}
