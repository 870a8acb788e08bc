/*
 * Drives GeofenceTransitionsIntentService with intents built the way a geofencing PendingIntent
 * delivers them, and checks each effect of a transition: the stored zone's inside flag, the
 * analytics event sent to the backend, the intents handed to the app's AppZoneService, stored
 * messages by campaign id, and posted notifications. Before each test, setUp starts monitoring at
 * Central Square and waits for the first download, so zones 101 to 104 exist before any transition
 * arrives. It then declares AppZoneService for the entry, exit and added actions, which also
 * clears that service's record.
 */
package com.dorvofen.locationmessaging.internal.services;

import static com.dorvofen.locationmessaging.TestSupport.CENTRAL_SQUARE;
import static com.dorvofen.locationmessaging.TestSupport.app;
import static com.dorvofen.locationmessaging.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;

import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.TestSupport;
import com.dorvofen.locationmessaging.entities.Geozone;
import com.dorvofen.locationmessaging.entities.Message;
import com.dorvofen.locationmessaging.location.LocationManager;
import com.dorvofen.locationmessaging.location.MonitoringTest;
import com.dorvofen.locationmessaging.location.MonitoringTest.AppZoneService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionsTest {

    @Rule
    public final TestSupport.Backend mBackend = new TestSupport.Backend();

    @Before
    public void setUp() throws Exception {
        TestSupport.startMonitoring(CENTRAL_SQUARE[0], CENTRAL_SQUARE[1]);
        waitFor("first download", MonitoringTest::firstDownloadDone);
        // Declared after the first download, and declaring clears the record, so the ADDED ids
        // seen later can only come from a download started during the test.
        AppZoneService.declare(LocationManager.ACTION_GEOZONE_ENTRY,
                LocationManager.ACTION_GEOZONE_EXIT, LocationManager.ACTION_GEOZONE_ADDED);
    }

    @Test
    public void entryAndExitReachServerMessagesAndApp() {
        // Entering 101 is expected to bring campaign 501 from the server and its "Welcome to
        // Central Square" notification.
        deliver(Geofence.GEOFENCE_TRANSITION_ENTER, "101");
        waitFor("entry", () -> TestSupport.analyticsEventTypes().contains("GEOFENCE_ENTRY"));
        assertTrue(isInside(101));
        assertEquals(Collections.singletonList(101L), AppZoneService.ids(LocationManager.ACTION_GEOZONE_ENTRY));
        assertTrue(campaignIds().contains(501L));
        assertTrue(notificationTitles().contains("Welcome to Central Square"));

        // A repeated entry while inside is dropped; the exit then follows.
        deliver(Geofence.GEOFENCE_TRANSITION_ENTER, "101");
        // The exit is delivered straight after the repeated entry and must still be handled.
        deliver(Geofence.GEOFENCE_TRANSITION_EXIT, "101");
        waitFor("exit", () -> TestSupport.analyticsEventTypes().contains("GEOFENCE_EXIT"));
        assertFalse(isInside(101));
        assertEquals(Collections.singletonList(101L), AppZoneService.ids(LocationManager.ACTION_GEOZONE_EXIT));
        // Still a single entry id and, below, a single GEOFENCE_ENTRY event, so the repeated entry
        // reached neither the app nor the backend.
        assertEquals(Collections.singletonList(101L), AppZoneService.ids(LocationManager.ACTION_GEOZONE_ENTRY));
        assertEquals(1, Collections.frequency(TestSupport.analyticsEventTypes(), "GEOFENCE_ENTRY"));
        // The exit brings its own campaign, 502.
        assertTrue(campaignIds().contains(502L));
    }

    @Test
    public void errorIsIgnoredDwellEntersAndSearchFenceDownloads() {
        // An event carrying an error code must change nothing: the later assertions expect zone
        // 101 still outside and no entry intent for it.
        Intent error = transition(Geofence.GEOFENCE_TRANSITION_ENTER, "101").putExtra(GeofencingEvent.EXTRA_ERROR_CODE, 1000);
        // Started without running the started services, so this intent is handled together with
        // the dwell delivered next.
        app().startService(error);
        // A dwell transition counts as an entry, so zone 103 becomes inside and the app gets an
        // entry intent for it.
        deliver(Geofence.GEOFENCE_TRANSITION_DWELL, "103");
        waitFor("dwell", () -> AppZoneService.ids(LocationManager.ACTION_GEOZONE_ENTRY).contains(103L));
        assertTrue(isInside(103));
        assertFalse(isInside(101));
        // Only 103 is listed, which confirms the errored entry for 101 sent nothing to the app.
        assertEquals(Collections.singletonList(103L), AppZoneService.ids(LocationManager.ACTION_GEOZONE_ENTRY));

        // Exiting the search fence is expected to start a fresh download, whose zones reach the
        // app as ADDED intents.
        deliver(Geofence.GEOFENCE_TRANSITION_EXIT, "LM_GEOFENCE_SEARCH_REQUEST_ID");
        waitFor("new download", () -> AppZoneService.ids(LocationManager.ACTION_GEOZONE_ADDED)
                .containsAll(Arrays.asList(101L, 102L, 103L, 104L)));
    }

    /**
     * Sets the GeofencingEvent extras (transition type, request ids as a string ArrayList and a
     * fused location at Central Square) so the service can parse the intent as a real geofencing
     * event.
     */
    private static Intent transition(int transition, String... requestIds) {
        Location location = new Location("fused");
        location.setLatitude(CENTRAL_SQUARE[0]);
        location.setLongitude(CENTRAL_SQUARE[1]);
        return new Intent(app(), GeofenceTransitionsIntentService.class)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(Arrays.asList(requestIds)))
                .putExtra(GeofencingEvent.EXTRA_LOCATION, location);
    }

    /** Play services starts the SDK's service with the transition, as the geofence's PendingIntent does. */
    private static void deliver(int transition, String... requestIds) {
        // Running the started services right away means the transition has been handled before the
        // caller checks anything.
        app().startService(transition(transition, requestIds));
        TestSupport.runStartedServices();
    }

    /**
     * Reads the stored zone back through the public LocationManager, so the inside flag checked is
     * the one the service persisted.
     */
    private static boolean isInside(long id) {
        return TestSupport.<Geozone>await(cb -> LocationMessaging.locationManager().getGeozone(id, cb)).isInside();
    }

    /**
     * Campaign ids of every stored message, in the order the message manager returns them.
     */
    private static List<Long> campaignIds() {
        List<Long> ids = new ArrayList<>();
        for (Message message : TestSupport.<List<Message>>await(LocationMessaging.messageManager()::getMessages)) {
            ids.add(message.campaignId());
        }
        return ids;
    }

    private static List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications()) {
            // String.valueOf turns a missing title into the text "null" instead of throwing.
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }
}
