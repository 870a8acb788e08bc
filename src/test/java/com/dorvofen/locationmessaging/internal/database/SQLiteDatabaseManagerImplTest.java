/*
 * Tests how the database manager tracks registered helpers through the modules table. A helper is
 * created once, upgraded when its version rises, left alone at the same version, and created again
 * after a failed create. Each registration goes through a fresh manager over the same database, so
 * any state carried between calls comes from the database and not from memory. The anonymous
 * helper records each onCreate and onUpgrade call in a list, which the assertions compare.
 */
package com.dorvofen.locationmessaging.internal.database;

import static com.dorvofen.locationmessaging.TestSupport.app;
import static org.junit.Assert.assertEquals;

import com.dorvofen.locationmessaging.internal.entities.Config;
import com.dorvofen.locationmessaging.log.VoidLogger;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDatabaseManagerImplTest {

    /**
     * The module name is the key under which the modules table keeps the installed version.
     */
    private static final String NAME = "test.Module";

    @Test
    public void moduleIsCreatedOnceAndUpgradedOnceToAHigherVersion() {
        assertEquals(Collections.singletonList("create"), register(1, "CREATE TABLE t (x)"));
        // At the same version nothing runs. Version 2 runs only onUpgrade, with from 1 and to 2,
        // and the table then holds a single row at 2.
        assertEquals(Collections.emptyList(), register(1, "CREATE TABLE t (x)"));
        assertEquals(Collections.singletonList("upgrade 1 to 2"), register(2, "CREATE TABLE t (x)"));
        assertEquals(Collections.emptyList(), register(2, "CREATE TABLE t (x)"));
        assertEquals(Collections.singletonList(2), installedVersions());
    }

    @Test
    public void failedCreateIsRolledBackAndRetried() {
        // The second statement is invalid SQL, so onCreate throws after creating t. registerHelper
        // still returns the recorded call, and no module row is written.
        assertEquals(Collections.singletonList("create"), register(1, "CREATE TABLE t (x)", "CREATE TABLE ("));
        assertEquals(Collections.emptyList(), installedVersions());
        // The retry succeeds in creating table t again, which shows the earlier table was rolled
        // back along with the failed create.
        assertEquals(Collections.singletonList("create"), register(1, "CREATE TABLE t (x)"));
        assertEquals(Collections.singletonList(1), installedVersions());
    }

    /** Registers the test module on a new manager of the same database; returns its calls. */
    private static List<String> register(int version, String... createSql) {
        List<String> calls = new ArrayList<>();
        // The manager is created inline and dropped after registration, so nothing carries over
        // except what was written to the database.
        manager().registerHelper(new SQLiteDatabaseHelper() {
            @Override
            public String getName() {
                return NAME;
            }

            @Override
            public int getVersion() {
                return version;
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                calls.add("create");
                for (String sql : createSql) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
                calls.add("upgrade " + fromVersion + " to " + toVersion);
            }
        });
        return calls;
    }

    private static List<Integer> installedVersions() {
        List<Integer> versions = new ArrayList<>();
        // Selects the version column of every modules row whose name equals NAME. There should be
        // at most one such row.
        try (Cursor c = manager().getReadableDatabase().query(ModulesContract.NAME,
                new String[]{ModulesContract.COLUMN_VERSION}, ModulesContract.COLUMN_NAME + "=?",
                new String[]{NAME}, null, null, null)) {
            while (c.moveToNext()) {
                versions.add(c.getInt(0));
            }
        }
        return versions;
    }

    private static SQLiteDatabaseManagerImpl manager() {
        // Every call builds a new manager over the same application context, so all of them share
        // one database.
        return new SQLiteDatabaseManagerImpl(app(), new Config(7, new VoidLogger()));
    }
}
