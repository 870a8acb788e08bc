/*
 * Keeps a registry table of named modules and their installed versions inside the SDK's SQLCipher
 * database. init creates the table when the database is first created. registerHelper in
 * SQLiteDatabaseManagerImpl then reads a module's stored version and either inserts a row for a
 * new module or updates the row when the version has changed. Every method works on the caller's
 * open database and catches SQLiteException itself: it logs the error and returns a neutral value
 * (-1, 0 or false) instead of throwing. A caller that wraps these calls in a transaction therefore
 * never sees those failures.
 */
package com.dorvofen.locationmessaging.internal.database;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.dorvofen.locationmessaging.log.Logging;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * This class represents an internal database table that the Location Messaging SDK uses to keep records of what
 * modules are installed and at what version they are.
 */
final class ModuleDatabaseHelper {

    static final String TAG = ModuleDatabaseHelper.class.getSimpleName();

    /**
     * Creates the modules table.
     *
     * @see SQLiteDatabaseManagerImpl#onCreate(SQLiteDatabase)
     */
    static void init(@NonNull SQLiteDatabase db) {
        // Runs the CREATE TABLE statement from ModulesContract; a failure is only logged and not
        // rethrown, so onCreate still completes.
        String sql = ModulesContract.SQL_CREATE;
        try {
            db.execSQL(sql);
        } catch (SQLiteException ex) {
            Logging.e(TAG, "Error executing sql statement. Sql=" + sql + ". Error message=" + ex.getMessage(), ex);
        }
    }

    /**
     * Adds a row with the helper's name and version and returns the new row id. Returns -1 when
     * the helper is null, when a row with that name already exists, or when the insert throws.
     */
    static long insertModule(@NonNull SQLiteDatabase db, @NonNull SQLiteDatabaseHelper databaseHelper) {
        if (databaseHelper == null) {
            Logging.w(TAG, "Module is null", null);
            return -1;
        }
        // The Name column has no unique constraint, so this lookup is what keeps one row per
        // module; registering the same name twice leaves a single row.
        if (checkIfModuleExists(db, databaseHelper.getName())) {
            return -1;
        }
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(ModulesContract.COLUMN_NAME, databaseHelper.getName());
            values.put(ModulesContract.COLUMN_VERSION, databaseHelper.getVersion());
            id = db.insert(ModulesContract.NAME, null, values);
        } catch (SQLiteException ex) {
            Logging.e(TAG, "Error while inserting module. Error=" + ex.getMessage(), ex);
        }
        return id;
    }

    /**
     * Rewrites the existing row that has the helper's name and returns the number of rows changed.
     * Returns 0 when the helper is null, when no row matches, or when the update throws.
     */
    static int updateModule(@NonNull SQLiteDatabase db, @NonNull SQLiteDatabaseHelper databaseHelper) {
        if (databaseHelper == null) {
            Logging.w(TAG, "Module is null", null);
            return 0;
        }
        if (!checkIfModuleExists(db, databaseHelper.getName())) {
            return 0;
        }
        int rowsAffected = 0;
        try {
            ContentValues values = new ContentValues();
            // Name is written back unchanged because the where clause matches on it, so only
            // Version actually changes.
            values.put(ModulesContract.COLUMN_NAME, databaseHelper.getName());
            values.put(ModulesContract.COLUMN_VERSION, databaseHelper.getVersion());
            rowsAffected = db.update(
                    ModulesContract.NAME,
                    values,
                    ModulesContract.COLUMN_NAME + "=?",
                    new String[]{databaseHelper.getName()});
        } catch (SQLiteException ex) {
            Logging.e(TAG, "Error while updating module. Error=" + ex.getMessage(), ex);
        }
        return rowsAffected;
    }

    /**
     * Removes every row whose Name equals moduleName and returns how many were removed; returns 0
     * if none matched or the delete threw.
     */
    static int deleteModule(@NonNull SQLiteDatabase db, @NonNull String moduleName) {
        int rowsAffected = 0;
        try {
            rowsAffected = db.delete(
                    ModulesContract.NAME,
                    ModulesContract.COLUMN_NAME + "=?",
                    new String[]{moduleName});
        } catch (SQLiteException ex) {
            Logging.e(TAG, "Error while deleting module. Error=" + ex.getMessage(), ex);
        }
        return rowsAffected;
    }

    /**
     * Returns the stored version for moduleName, or -1 when there is no row or the query fails;
     * registerHelper treats -1 as not installed.
     */
    static int getInstalledModuleVersion(@NonNull SQLiteDatabase db, @NonNull String moduleName) {
        int ret = -1;
        Cursor c = null;
        try {
            c = db.query(
                    ModulesContract.NAME,
                    new String[]{ModulesContract.COLUMN_VERSION},
                    ModulesContract.COLUMN_NAME + "=?",
                    new String[]{moduleName},
                    null,
                    null,
                    null);
            if ((c != null) && (c.getCount() > 0)) {
                // If more than one row matches, only the first is read.
                c.moveToFirst();
                ret = c.getInt(c.getColumnIndex(ModulesContract.COLUMN_VERSION));
            }
        } catch (SQLiteException ex) {
            Logging.e(TAG, "Error while getting installed module version. Error=" + ex.getMessage(), ex);
            ex.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released on the success, empty and error
            // paths alike.
            if ((c != null) && (!c.isClosed())) {
                c.close();
            }
        }
        return ret;
    }

    @SuppressWarnings("WeakerAccess")
    static boolean checkIfModuleExists(@NonNull SQLiteDatabase db, @NonNull String moduleName) {
        // An empty name returns false without querying, so insertModule would still add a row for
        // it and updateModule would skip it.
        if (moduleName.isEmpty()) {
            return false;
        }
        boolean ret = false;
        Cursor c = null;
        try {
            c = db.query(
                    ModulesContract.NAME,
                    null,
                    ModulesContract.COLUMN_NAME + "=?",
                    new String[]{moduleName},
                    null,
                    null,
                    null);
            // Only the row count matters; all columns are selected but none is read.
            if ((c != null) && (c.getCount() >= 1)) {
                ret = true;
            }
        } catch (SQLiteException ex) {
            Logging.e(TAG, "Error while checking if module exists. Error=" + ex.getMessage(), ex);
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Private constructor
     */
    private ModuleDatabaseHelper() {
        // empty on purpose
    }
}
