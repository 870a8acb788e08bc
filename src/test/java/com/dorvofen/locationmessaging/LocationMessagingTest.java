/*
 * Robolectric tests of LocationMessaging.Builder. One checks that building fails fast when a
 * required property is missing. Another checks that a STAGING build registers the broadcast
 * receivers, creates the database and records the three modules. A third checks which logger each
 * kind of build ends up with.
 */
package com.dorvofen.locationmessaging;

import static com.dorvofen.locationmessaging.TestSupport.APP_ID;
import static com.dorvofen.locationmessaging.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvofen.core.PwCoreSession.Environment;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseManagerImpl;
import com.dorvofen.locationmessaging.internal.preferences.SecurePreferences;
import com.dorvofen.locationmessaging.location.internal.database.LocationDatabaseHelper;
import com.dorvofen.locationmessaging.log.CompositeLogger;
import com.dorvofen.locationmessaging.log.LogLogger;
import com.dorvofen.locationmessaging.log.Logger;
import com.dorvofen.locationmessaging.log.VoidLogger;
import com.dorvofen.locationmessaging.messages.internal.database.MessageDatabaseHelper;

import net.sqlcipher.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Robolectric supplies the Application, the database path and the shadow that lists registered
 * receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationMessagingTest {

    @Test
    public void buildSetsUpDatabaseReceiversAndLoggers() {
        // Clearing the singleton makes the accessors throw IllegalStateException until build runs
        // again.
        LocationMessaging.sInstance = null;
        try {
            LocationMessaging.messageManager();
            fail("accessor before build");
        } catch (IllegalStateException expected) {
        }
        TestSupport.build(Environment.STAGING);

        assertEquals(APP_ID, LocationMessaging.config().appId());
        assertTrue(LocationMessaging.config().logger() instanceof CompositeLogger);
        // Each action must reach exactly one receiver, the message manager itself.
        for (String action : new String[]{"addOrUpdateMessage", "singleBroadcast"}) {
            assertEquals(action, Collections.singletonList(LocationMessaging.messageManager()),
                    shadowOf(app()).getReceiversForIntent(new Intent(action)));
        }
        // The database file name carries the environment and the app id 7.
        assertTrue(app().getDatabasePath("locationmessaging-STAGING-7.db").exists());
        Set<String> modules = new HashSet<>();
        // A second manager on the same config reads the Modules table. Exactly the three helper
        // modules must have been recorded there.
        try (Cursor c = new SQLiteDatabaseManagerImpl(app(), LocationMessaging.config())
                .getReadableDatabase().query("Modules", new String[]{"Name"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                modules.add(c.getString(0));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(SecurePreferences.MODULE_NAME,
                LocationDatabaseHelper.MODULE_NAME, MessageDatabaseHelper.MODULE_NAME)), modules);
    }

    @Test
    public void buildNamesMissingPropertiesAndPicksLoggers() {
        LocationMessaging.sInstance = null;
        try {
            new LocationMessaging.Builder(app()).build();
            fail();
        } catch (IllegalStateException e) {
            // With nothing set, one exception names both missing properties.
            assertTrue(e.getMessage(), e.getMessage().contains("environment") && e.getMessage().contains("appId"));
        }
        try {
            new LocationMessaging.Builder(app()).environment(Environment.PROD).build();
            fail();
        } catch (IllegalStateException e) {
            // Once the environment is given, only appId is still reported as missing.
            assertFalse(e.getMessage(), e.getMessage().contains("environment"));
            assertTrue(e.getMessage(), e.getMessage().contains("appId"));
        }

        TestSupport.build(Environment.PROD);
        // PROD with no added logger falls back to VoidLogger, while the STAGING build above gave a
        // CompositeLogger.
        assertTrue(LocationMessaging.config().logger() instanceof VoidLogger);

        LocationMessaging.sInstance = null;
        Logger own = new LogLogger();
        new LocationMessaging.Builder(app()).environment(Environment.STAGING).appId(APP_ID)
                .addLogger(own).build();
        // A single added logger becomes the config's logger itself, not wrapped in a
        // CompositeLogger.
        assertSame(own, LocationMessaging.config().logger());
    }
}
