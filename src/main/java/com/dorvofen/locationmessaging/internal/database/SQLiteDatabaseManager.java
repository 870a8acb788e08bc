package com.dorvofen.locationmessaging.internal.database;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One database shared by all modules. registerHelper creates or upgrades a module's tables inside
 * it.
 */
public interface SQLiteDatabaseManager {

    /**
     * Registers a SQLiteDatabaseHelper with a Database Manager.
     *
     * @param helper SQLiteDatabaseHelper that is being registered
     */
    void registerHelper(SQLiteDatabaseHelper helper);

    /**
     * @see net.sqlcipher.database.SQLiteOpenHelper#getReadableDatabase()
     */
    SQLiteDatabase getReadableDatabase();

    /**
     * @see net.sqlcipher.database.SQLiteOpenHelper#getWritableDatabase()
     */
    SQLiteDatabase getWritableDatabase();
}
