/*
 * Exercises LocationManager's zone queries against the zones stored by the first download at
 * Central Square. It covers monitored zones nearest first, lookup by id, inside zones after
 * updates, tag replacement on update, lookup by a list of ids, reordering after the location
 * moves, and IllegalArgumentException for an id of 0 or an empty id list.
 */
package com.dorvofen.locationmessaging.location;

import static com.dorvofen.locationmessaging.TestSupport.CENTRAL_SQUARE;
import static com.dorvofen.locationmessaging.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.TestSupport;
import com.dorvofen.locationmessaging.entities.Geozone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeozoneQueriesTest {

    @Rule
    public final TestSupport.Backend mBackend = new TestSupport.Backend();

    @Test
    public void queriesAnswerFromStoredZonesNearestFirst() {
        TestSupport.startMonitoring(CENTRAL_SQUARE[0], CENTRAL_SQUARE[1]);
        LocationManager manager = LocationMessaging.locationManager();
        TestSupport.waitFor("first download", MonitoringTest::firstDownloadDone);
        // Nearest first from Central Square: 101, then 103, 102 and 104.
        assertEquals(Arrays.asList(101L, 103L, 102L, 104L), ids(await(manager::getMonitoredGeozones)));
        // The last location is the one monitoring was started with, within 1e-9 degrees.
        assertEquals(CENTRAL_SQUARE[0], manager.getLastLocation().getLatitude(), 1e-9);

        Geozone market = await(cb -> manager.getGeozone(102, cb));
        assertEquals("Riverside Market", market.name());
        Geozone castle = await(cb -> manager.getGeozone(103, cb));
        // Both updates only set the inside flag; the query below expects 103 before 102, their
        // order in the distance-sorted list above.
        manager.updateGeozone(market.toBuilder().isInside(true).build());
        manager.updateGeozone(castle.toBuilder().isInside(true).build());
        assertEquals(Arrays.asList(103L, 102L), ids(await(manager::getInsideGeozones)));
        // An update that drops a tag keeps only the new tags.
        Geozone square = await(cb -> manager.getGeozone(101, cb));
        manager.updateGeozone(square.toBuilder().tags(Collections.singletonList("square")).build());
        assertEquals(Collections.singletonList("square"), TestSupport.<Geozone>await(cb -> manager.getGeozone(101, cb)).tags());
        // 104 comes before 101 here, the reverse of their distance order, so the result follows
        // the order of the ids requested.
        assertEquals(Arrays.asList(104L, 101L),
                ids(await(cb -> manager.getGeozones(Arrays.asList(104L, 101L), cb))));

        // At North Campus (zone 104) the order follows the new last location.
        TestSupport.setLocation(38.7526, -9.1580);
        // After moving to North Campus, the same four zones are ordered again by distance from the
        // new last location, with 104 first.
        assertEquals(Arrays.asList(104L, 103L, 102L, 101L), ids(await(manager::getAvailableGeozones)));

        // An id of 0 and an empty id list are both rejected through the callback's failure path
        // with IllegalArgumentException.
        assertTrue(TestSupport.<Geozone>awaitFailure(cb -> manager.getGeozone(0, cb))
                instanceof IllegalArgumentException);
        assertTrue(TestSupport.<List<Geozone>>awaitFailure(cb -> manager.getGeozones(Collections.<Long>emptyList(), cb))
                instanceof IllegalArgumentException);
    }

    /**
     * Maps zones to their ids in the same order, so whole lists can be compared with assertEquals.
     */
    private static List<Long> ids(List<Geozone> zones) {
        List<Long> ids = new ArrayList<>();
        for (Geozone zone : zones) {
            ids.add(zone.id());
        }
        return ids;
    }
}
