/*
 * Checks two ways a location change reaches the SDK after monitoring has started at Central Square
 * and the first download has finished. A boot broadcast must leave the stored latitude of the
 * previous download unchanged, so no new download ran for it. A location fix at Porto, delivered
 * to SignificantLocationUpdateReceiver, must leave zone 105 as the only monitored and the only
 * available zone. The test treats the latest wake lock being released as the sign that a broadcast
 * has been fully handled.
 */
package com.dorvofen.locationmessaging.internal.receiver;

import static com.dorvofen.locationmessaging.TestSupport.CENTRAL_SQUARE;
import static com.dorvofen.locationmessaging.TestSupport.app;
import static com.dorvofen.locationmessaging.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;

import com.dorvofen.locationmessaging.Callback;
import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.TestSupport;
import com.dorvofen.locationmessaging.entities.Geozone;
import com.dorvofen.locationmessaging.location.MonitoringTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class SignificantLocationUpdateTest {

    /**
     * Preference key for the latitude of the previous zone download; if it is unchanged after
     * boot, no download ran.
     */
    private static final String PREV_LAT = "lm_location_prev_download_lat";

    @Rule
    public final TestSupport.Backend mBackend = new TestSupport.Backend();

    @Test
    public void bootWithoutLocationKeepsZonesAndMoveToPortoReplacesThem() {
        TestSupport.startMonitoring(CENTRAL_SQUARE[0], CENTRAL_SQUARE[1]);
        waitFor("first download", MonitoringTest::firstDownloadDone);
        // Read after the first download, so this holds the value that download stored; 0 is the
        // default if the key is absent.
        long prevLat = LocationMessaging.preferences().getLong(PREV_LAT, 0);
        Location porto = TestSupport.setLocation(41.1496, -8.6110);

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Polls until the most recently created wake lock exists and is no longer held, and only
        // then compares the stored latitude.
        waitFor("boot handled", SignificantLocationUpdateTest::wakeLockReleased);
        assertEquals(prevLat, LocationMessaging.preferences().getLong(PREV_LAT, 0));

        // Play services reports a newer fix at Porto.
        Location fix = new Location(porto);
        // One second newer than the Porto location, so the receiver gets a fix later than the one
        // already known.
        fix.setTime(porto.getTime() + 1000);
        app().sendBroadcast(new Intent(app(), SignificantLocationUpdateReceiver.class)
                .putExtra(LocationManager.KEY_LOCATION_CHANGED, fix));
        // The receiver's work finishes asynchronously, so the monitored list is polled until it
        // holds zone 105 alone.
        waitFor("zone 105 monitored", () -> isOnly105(LocationMessaging.locationManager()::getMonitoredGeozones));
        assertTrue(isOnly105(LocationMessaging.locationManager()::getAvailableGeozones));
        assertTrue(wakeLockReleased());
    }

    /**
     * Runs a callback-style zone query to completion and is true only for exactly one zone with id
     * 105; an empty list or any extra zone gives false.
     */
    private static boolean isOnly105(Consumer<Callback<List<Geozone>>> query) {
        List<Geozone> zones = TestSupport.await(query);
        return zones.size() == 1 && zones.get(0).id() == 105;
    }

    /**
     * Before any wake lock has been created the latest is null, which counts as not released.
     */
    private static boolean wakeLockReleased() {
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        return wakeLock != null && !wakeLock.isHeld();
    }
}
