/*
 * Stand-in for SQLCipher's SQLiteDatabase (SQLCipher's native library cannot load on a desktop
 * JVM): hands every call on to android.database.sqlite.SQLiteDatabase, so nothing is encrypted.
 * Errors of android.database.sqlite come out as net.sqlcipher.database.SQLiteException.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

    public static final int CONFLICT_REPLACE =
            android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    private final android.database.sqlite.SQLiteDatabase mDatabase;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * Kept only by SQLiteOpenHelper, which makes one wrapper per underlying database.
     */
    android.database.sqlite.SQLiteDatabase unwrap() {
        return mDatabase;
    }

    /**
     * There is no native library to load here, so this does nothing.
     */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        try {
            mDatabase.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return mDatabase.insert(table, nullColumnHack, values);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values,
            int conflictAlgorithm) {
        try {
            return mDatabase.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return mDatabase.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return mDatabase.delete(table, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        try {
            return new CipherCursor(mDatabase.query(table, columns, selection, selectionArgs,
                    groupBy, having, orderBy, limit));
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDatabase.endTransaction();
    }

    public boolean isOpen() {
        return mDatabase.isOpen();
    }

    /**
     * Each android subtype, such as a constraint failure, becomes this one plain SQLiteException,
     * whereas SQLCipher throws its own subclasses such as SQLiteConstraintException; the android
     * exception is kept only as the cause.
     */
    static SQLiteException translate(android.database.sqlite.SQLiteException e) {
        return new SQLiteException(e.getMessage(), e);
    }

    /**
     * Callers pass null; the stand-in never makes cursors through a factory.
     */
    public interface CursorFactory {
    }

    private static final class CipherCursor extends CursorWrapper implements Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
