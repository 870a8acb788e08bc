/*
 * Stand-in for SQLCipher's Cursor (SQLCipher's native library cannot load on a desktop JVM):
 * a plain android.database.Cursor under SQLCipher's name.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
