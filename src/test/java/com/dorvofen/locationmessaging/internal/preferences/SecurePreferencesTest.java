/*
 * Tests SecurePreferences, the SharedPreferences view over the database. Each supported type
 * written through one editor must read back through a new instance over a new manager, while
 * string sets come back empty. Missing keys must return their defaults. Within one editor, remove,
 * put of null and clear must be applied before that editor's puts, whatever order they were called
 * in.
 */
package com.dorvofen.locationmessaging.internal.preferences;

import static com.dorvofen.locationmessaging.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.dorvofen.core.PwCoreSession.Environment;
import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.TestSupport;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    @Test
    public void eachTypeSurvivesANewInstanceOnTheSameDatabase() {
        TestSupport.build(Environment.STAGING);
        // All types go through a single editor and a single commit.
        LocationMessaging.preferences().edit()
                .putString("s", "text").putInt("i", -3).putLong("l", Long.MAX_VALUE)
                .putFloat("f", 1.5f).putBoolean("t", true).putBoolean("n", false)
                .putStringSet("set", Collections.singleton("x"))
                .commit();

        // A new manager and preferences object must read the values from the database, not from
        // the first instance's memory.
        SharedPreferences fresh = new SecurePreferences(
                new SQLiteDatabaseManagerImpl(app(), LocationMessaging.config()));
        assertEquals("text", fresh.getString("s", null));
        assertEquals(-3, fresh.getInt("i", 0));
        // Long.MAX_VALUE checks that longs keep all 64 bits through storage.
        assertEquals(Long.MAX_VALUE, fresh.getLong("l", 0));
        assertEquals(1.5f, fresh.getFloat("f", 0), 0);
        assertTrue(fresh.getBoolean("t", false));
        assertFalse(fresh.getBoolean("n", true));
        // The table has no column for string sets: only the key is kept (PreferenceContract).
        assertEquals(Collections.emptySet(), fresh.getStringSet("set", null));

        // Absent keys return the caller's default for each type, and contains reports false.
        assertEquals("d", fresh.getString("none", "d"));
        assertEquals(5L, fresh.getLong("none", 5L));
        assertTrue(fresh.getBoolean("none", true));
        assertFalse(fresh.contains("none"));
    }

    @Test
    public void removeNullAndClearDeleteRowsBeforeThePutsOfTheSameEditor() {
        TestSupport.build(Environment.STAGING);
        SharedPreferences prefs = LocationMessaging.preferences();
        prefs.edit().putString("a", "1").putString("b", "2").putString("c", "3").commit();

        // remove and putString with null both delete their row, while c's new value in the same
        // editor is kept.
        prefs.edit().remove("a").putString("b", null).putString("c", "4").commit();
        assertFalse(prefs.contains("a"));
        assertFalse(prefs.contains("b"));
        assertEquals("4", prefs.getString("c", null));

        // clear is called after putString("d"), yet d survives while c is gone. This shows clear
        // is applied before the editor's puts.
        prefs.edit().putString("d", "5").clear().commit();
        assertFalse(prefs.contains("c"));
        assertEquals("5", prefs.getString("d", null));
    }
}
