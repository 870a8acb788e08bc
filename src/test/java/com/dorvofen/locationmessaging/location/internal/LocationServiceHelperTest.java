/*
 * Unit tests for LocationServiceHelper's static decisions and for parts of LocationBasedService
 * and LocationNetworkResponseHandler. Zones are placed due north of one base point at multiples of
 * STEP, so their distance order matches their id order. The tests cover which 98 zones are
 * monitored and which are stopped, when a new zone download is needed by token, time and distance,
 * how the update interval is derived and floored, how shouldUpdateGeozones ranks a new fix against
 * the last one, and how a re-sent zone replaces its tags and event types. setUp builds the SDK
 * without running it and creates its own SQLiteDatabaseManagerImpl for the helpers.
 */
package com.dorvofen.locationmessaging.location.internal;

import static com.dorvofen.locationmessaging.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.TestSupport;
import com.dorvofen.locationmessaging.entities.EventType;
import com.dorvofen.locationmessaging.entities.Geozone;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseManagerImpl;
import com.dorvofen.locationmessaging.internal.entities.Config;
import com.dorvofen.locationmessaging.internal.network.model.EventPayload;
import com.dorvofen.locationmessaging.internal.preferences.SecurePreferences;
import com.dorvofen.locationmessaging.location.internal.database.LocationDatabaseHelper;
import com.dorvofen.locationmessaging.log.VoidLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceHelperTest {

    private static final double LAT = 38.7075;
    private static final double LON = -9.1364;
    /** About 111 m of latitude. */
    private static final double STEP = 0.001;

    private SQLiteDatabaseManagerImpl mDatabase;

    @Before
    public void setUp() {
        // Builds the SDK (without letting it run) for the core session and its managers.
        TestSupport.build(PwCoreSession.Environment.STAGING);
        // A separate database manager for this test, so the helpers write into tables apart from
        // the SDK's own.
        mDatabase = new SQLiteDatabaseManagerImpl(app(), new Config(99, new VoidLogger()));
    }

    @Test
    public void nearest98AreMonitoredAndTheRestStopped() {
        List<Geozone> zones = new ArrayList<>();
        // Zone i lies i * STEP north of the base point, about i * 111 m away.
        for (int i = 0; i < 99; i++) {
            zones.add(zone(i, i * STEP));
        }
        // A fixed seed shuffles the same way on every run, so the input order has no link to
        // distance yet stays the same each time.
        Collections.shuffle(zones, new Random(7));
        Location here = location(0);

        // Each call gets its own copy, so anything a call does to its argument cannot change later
        // calls.
        List<Geozone> nearest = LocationServiceHelper.sortGeozones(new ArrayList<>(zones), here);
        assertEquals(98, nearest.size());
        // Ids 0 to 97 in ascending order; zone 98, the farthest, is left out.
        for (int i = 0; i < 98; i++) {
            assertEquals(i, (long) nearest.get(i).id());
        }
        assertEquals(nearest, LocationServiceHelper.geozonesToStartMonitoring(new ArrayList<>(zones), here));
        // The radius is the distance to the 98th nearest zone, id 97, which is 97 * STEP or about
        // 10.8 km north, compared within 1 m.
        assertEquals(here.distanceTo(location(97 * STEP)),
                LocationServiceHelper.monitoringRadius(here, new ArrayList<>(zones)), 1f);

        // Zone 5 is within the nearest 98 and zone 98 is outside them.
        Geozone near = zone(5, 5 * STEP);
        Geozone far = zone(98, 98 * STEP);
        // Only monitored zones beyond the nearest 98 are stopped; none is reported as null.
        assertEquals(Collections.singletonList(far), LocationServiceHelper.geozonesToStopMonitoring(
                new ArrayList<>(zones), Arrays.asList(null, near, far), here));
        assertNull(LocationServiceHelper.geozonesToStopMonitoring(new ArrayList<>(zones),
                Collections.singletonList(near), here));
    }

    @Test
    public void geozoneUpdateNeedsTokenAndThenTimeOrDistance() {
        // Preferences backed by the test database; they start without a token.
        SecurePreferences preferences = new SecurePreferences(mDatabase);
        Location here = location(0);
        // Without a registration token no download is needed, even with a location.
        assertFalse(LocationServiceHelper.needGeozoneUpdate(here, preferences));

        preferences.edit().putString(LocationBasedService.PREF_REG_TOKEN, "token").commit();
        // With a token but no location the answer is still false; with a location and no previous
        // download it is true.
        assertFalse(LocationServiceHelper.needGeozoneUpdate(null, preferences));
        assertTrue(LocationServiceHelper.needGeozoneUpdate(here, preferences));

        long now = System.currentTimeMillis();
        // The latitude and longitude of the previous download are stored as the bit patterns of
        // their doubles.
        downloaded(preferences, now, Double.doubleToLongBits(LAT), Double.doubleToLongBits(LON));
        assertFalse(LocationServiceHelper.needGeozoneUpdate(here, preferences));
        // The same moment, but 0.5 degrees (about 55 km) north, needs a download by distance.
        assertTrue(LocationServiceHelper.needGeozoneUpdate(location(0.5), preferences));

        // The same spot, but the previous download was 25 hours ago, needs a download by time.
        downloaded(preferences, now - 25 * 3600 * 1000L, Double.doubleToLongBits(LAT), Double.doubleToLongBits(LON));
        assertTrue(LocationServiceHelper.needGeozoneUpdate(here, preferences));

        // What a failed download leaves behind.
        downloaded(preferences, 0, -1, -1);
        assertTrue(LocationServiceHelper.needGeozoneUpdate(here, preferences));
    }

    @Test
    public void updateIntervalHasFloors() {
        Location here = location(0);
        // Empty list: radius 0. With no location or zones the interval is 240000 ms. A zone at
        // 0.01 (about 1110 m) gives about 66900 ms by the formula below, so the 120000 ms floor
        // applies. At 0.1 (11101 m) no floor applies: about 668700 ms, within 1 s.
        assertEquals(0f, LocationServiceHelper.monitoringRadius(here, new ArrayList<Geozone>()), 0f);
        assertEquals(240000L, LocationServiceHelper.significantLocationUpdateInterval(null, null));
        assertEquals(120000L, LocationServiceHelper.significantLocationUpdateInterval(here,
                new ArrayList<>(Collections.singletonList(zone(1, 0.01)))));
        // 11101 m: 1000 * 11101 / 0.83 / 20 ms.
        assertEquals(668700, LocationServiceHelper.significantLocationUpdateInterval(here,
                new ArrayList<>(Collections.singletonList(zone(1, 0.1)))), 1000);
    }

    @Test
    public void shouldUpdateGeozonesByDistanceThenTimeThenAccuracy() {
        // One monitored zone 11.1 km away: displacement limit 5.6 km, interval 669 s.
        LocationDatabaseHelper helper = new LocationDatabaseHelper(mDatabase);
        // The helper is registered before the insert below writes through it.
        mDatabase.registerHelper(helper);
        // Marked as monitored so that this one zone sets the displacement limit and the interval.
        helper.insertGeofence(zone(1, 0.1).toBuilder().isMonitored(true).build());
        LocationBasedService service = new LocationBasedService(app(), helper,
                LocationMessaging.networkManager(), LocationMessaging.analytics(), LocationMessaging.preferences());
        // The last fix: the base point at time 10^7 ms with 50 m accuracy. Against it, a fix 0.06
        // degrees north (about 6.7 km, past the 5.6 km limit) wins though it is 1000 s older and
        // has 500 m accuracy.
        Location last = fix(0, 0, 50, "gps");
        // Distance wins over age and accuracy; then much newer wins and much older loses; then
        // better accuracy, newer and not worse, or newer, a little worse and from the same provider.

        assertTrue(service.shouldUpdateGeozones(last, fix(0.06, -1000_000, 500, "gps")));
        // 0.04 degrees is about 4.4 km, under the limit, so distance does not decide; the fix is
        // 1000 s older and loses despite 5 m accuracy.
        assertFalse(service.shouldUpdateGeozones(last, fix(0.04, -1000_000, 5, "gps")));
        // 800 s newer is past the 669 s interval, so it wins despite 500 m accuracy.
        assertTrue(service.shouldUpdateGeozones(last, fix(0, 800_000, 500, "gps")));
        // Same time with better accuracy (10 m against 50 m) wins; the identical fix on the next
        // line does not.
        assertTrue(service.shouldUpdateGeozones(last, fix(0, 0, 10, "gps")));
        assertFalse(service.shouldUpdateGeozones(last, fix(0, 0, 50, "gps")));
        // One second newer with equal accuracy wins even from another provider.
        assertTrue(service.shouldUpdateGeozones(last, fix(0, 1000, 50, "network")));
        // One second newer and 100 m worse wins only from the same provider, as the next line
        // shows.
        assertTrue(service.shouldUpdateGeozones(last, fix(0, 1000, 150, "gps")));
        assertFalse(service.shouldUpdateGeozones(last, fix(0, 1000, 150, "network")));
        // 250 m worse loses even from the same provider.
        assertFalse(service.shouldUpdateGeozones(last, fix(0, 1000, 300, "gps")));
    }

    @Test
    public void aZoneSentAgainKeepsOnlyItsNewTagsAndEventTypes() {
        LocationDatabaseHelper helper = new LocationDatabaseHelper(mDatabase);
        mDatabase.registerHelper(helper);
        // Each onResponse call handles one download payload with the plus, minus and in lists of
        // geoFences and a messages list.
        LocationNetworkResponseHandler download = new LocationNetworkResponseHandler(helper);
        // The first download sends zone 7 with entry and exit event types and the tags mall and
        // food; the second sends it again with only entry and mall.
        download.onResponse(new EventPayload("{\"geoFences\":{\"plus\":[" + fence("\"GEOFENCE_ENTRY\",\"GEOFENCE_EXIT\"",
                "\"mall\",\"food\"") + "],\"minus\":[],\"in\":[]},\"messages\":[]}"));
        download.onResponse(new EventPayload("{\"geoFences\":{\"plus\":[" + fence("\"GEOFENCE_ENTRY\"",
                "\"mall\"") + "],\"minus\":[],\"in\":[]},\"messages\":[]}"));
        // The stored zone holds only the values from the second payload.
        Geozone zone = helper.getGeofence(7L);
        assertEquals(Collections.singletonList("mall"), zone.tags());
        assertEquals(Collections.singletonList(EventType.GEOFENCE_ENTRY), zone.validEventTypes());
    }

    /**
     * Builds zone 7 as a 100 m circle; the given strings are pasted as raw JSON array contents, so
     * they must already be quoted.
     */
    private static String fence(String eventTypes, String tags) {
        return "{\"id\":7,\"name\":\"Mall\",\"locationCode\":\"M7\",\"geoShape\":{\"type\":\"CIRCLE\","
                + "\"latitude\":38.7,\"longitude\":-9.1,\"radius\":100},\"validEventTypes\":[" + eventTypes
                + "],\"tags\":[" + tags + "]}";
    }

    /**
     * Writes the time and both coordinates of the previous download in a single commit.
     */
    private static void downloaded(SecurePreferences preferences, long time, long lat, long lon) {
        preferences.edit().putLong(LocationBasedService.PREF_PREV_DOWNLOAD_TIME, time)
                .putLong(LocationBasedService.PREF_PREV_DOWNLOAD_LAT, lat)
                .putLong(LocationBasedService.PREF_PREV_DOWNLOAD_LON, lon).commit();
    }

    /**
     * Every zone shares the base longitude and differs only by its offset north, as a 100 m
     * circle.
     */
    private static Geozone zone(long id, double north) {
        return Geozone.builder().id(id).name("Zone " + id).latitude(LAT + north).longitude(LON)
                .radius(100).type("CIRCLE").locationCode("L" + id).build();
    }

    /**
     * A gps fix at the base time with 10 m accuracy, this far north of the base point.
     */
    private static Location location(double north) {
        return fix(north, 0, 10, "gps");
    }

    /** A fix this far north of the base point, this much later than time 10^7, with this accuracy. */
    private static Location fix(double north, long later, float accuracy, String provider) {
        Location location = new Location(provider);
        location.setLatitude(LAT + north);
        location.setLongitude(LON);
        // Every fix counts from the same base time, so comparing two fixes depends only on the
        // difference of their later values.
        location.setTime(10_000_000L + later);
        location.setAccuracy(accuracy);
        return location;
    }
}
