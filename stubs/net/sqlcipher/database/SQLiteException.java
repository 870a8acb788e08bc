/*
 * Stand-in for SQLCipher's SQLiteException (SQLCipher's native library cannot load on a desktop
 * JVM): thrown by the stand-in SQLiteDatabase in place of android.database.sqlite.SQLiteException.
 */
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {

    private static final long serialVersionUID = 1L;

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
