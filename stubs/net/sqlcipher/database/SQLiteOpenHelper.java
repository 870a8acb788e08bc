/*
 * Stand-in for SQLCipher's SQLiteOpenHelper (SQLCipher's native library cannot load on a desktop
 * JVM): opens the database through android.database.sqlite.SQLiteOpenHelper. The key is taken
 * and not used, so the file is not encrypted.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final Helper mHelper;
    private SQLiteDatabase mDatabase;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        // The factory is dropped and the android helper is always given null, unlike SQLCipher,
        // whose helper hands a non-null factory on to make its cursors.
        mHelper = new Helper(context, name, version);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getReadableDatabase() {
        return getReadableDatabase("");
    }

    public SQLiteDatabase getWritableDatabase() {
        return getWritableDatabase("");
    }

    /**
     * Any key opens the database here, even a wrong one, whereas SQLCipher throws SQLiteException
     * when the key does not match the file.
     */
    public SQLiteDatabase getReadableDatabase(String key) {
        try {
            return wrap(mHelper.getReadableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    public SQLiteDatabase getWritableDatabase(String key) {
        try {
            return wrap(mHelper.getWritableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    /**
     * One wrapper per underlying database, so every caller shares its transactions.
     */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (mDatabase == null || mDatabase.unwrap() != db) {
            mDatabase = new SQLiteDatabase(db);
        }
        return mDatabase;
    }

    private final class Helper extends android.database.sqlite.SQLiteOpenHelper {
        Helper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion,
                int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }
    }
}
