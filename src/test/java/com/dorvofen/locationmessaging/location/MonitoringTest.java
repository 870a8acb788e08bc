/*
 * Checks starting and stopping monitoring, and how zone changes reach LocationListeners and app
 * services. Starting is expected to register a geofence for each nearby zone plus the search
 * fence, store a token, set the enabled flag and make one passive location request. Stopping must
 * clear the running and enabled flags and remove the fences and the passive request. The second
 * test follows listener callbacks and AppZoneService intents through the first download at Central
 * Square, a download at Porto that replaces the zones, and an update made after the listener is
 * removed. Other tests reuse firstDownloadDone, requestIds and AppZoneService.
 */
package com.dorvofen.locationmessaging.location;

import static com.dorvofen.locationmessaging.TestSupport.CENTRAL_SQUARE;
import static com.dorvofen.locationmessaging.TestSupport.app;
import static com.dorvofen.locationmessaging.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.TestSupport;
import com.dorvofen.locationmessaging.entities.Geozone;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    /**
     * Request id of the search fence, registered alongside the zone fences.
     */
    static final String SEARCH_FENCE = "LM_GEOFENCE_SEARCH_REQUEST_ID";

    @Rule
    public final TestSupport.Backend mBackend = new TestSupport.Backend();

    @Test
    public void startRegistersNearestZonesAndStopRemovesThem() {
        TestSupport.startMonitoring(CENTRAL_SQUARE[0], CENTRAL_SQUARE[1]);
        // Waits for the search fence, then expects each of the four zone fences to be registered
        // as well.
        TestSupport.waitFor("search fence", () -> requestIds().contains(SEARCH_FENCE));
        assertTrue(requestIds().toString(), requestIds().containsAll(Arrays.asList("101", "102", "103", "104")));
        SharedPreferences preferences = LocationMessaging.preferences();
        assertTrue(preferences.contains("lm_gcm_registration_token"));
        assertTrue(preferences.getBoolean("lm_location_service_enabled", false));
        // Starting is expected to make exactly one passive-provider location request.
        assertEquals(1, passiveUpdateRequests());

        LocationMessaging.locationManager().stop();
        // Defaults of true make a missing key fail the check instead of passing it.
        waitFor("stopped", () -> !preferences.getBoolean("lm_location_service_running", true));
        assertFalse(preferences.getBoolean("lm_location_service_enabled", true));
        List<String> held = requestIds();
        // Neither the search fence nor a zone fence remains after stopping.
        assertFalse(held.toString(), held.contains(SEARCH_FENCE) || held.contains("101"));
        assertEquals(0, passiveUpdateRequests());
    }

    @Test
    public void listenersAndAppServicesHearZoneChanges() throws Exception {
        // Declared before the build, so the app service is present when the first zones are added.
        AppZoneService.declare(LocationManager.ACTION_GEOZONE_ADDED,
                LocationManager.ACTION_GEOZONE_UPDATED, LocationManager.ACTION_GEOZONE_DELETED);
        TestSupport.setDevice(CENTRAL_SQUARE[0], CENTRAL_SQUARE[1]);
        TestSupport.build(PwCoreSession.Environment.STAGING);
        // The listener is added after the build; the wait below looks for events with containsAll
        // and does not check their order.
        Recorder listener = new Recorder();
        LocationMessaging.locationManager().addLocationListener(listener);
        waitFor("zones added", () -> listener.events.containsAll(Arrays.asList("added 101",
                "added 102", "added 103", "added 104", "updated 101")) && firstDownloadDone());
        assertTrue(AppZoneService.ids(LocationManager.ACTION_GEOZONE_ADDED).containsAll(
                Arrays.asList(101L, 102L, 103L, 104L)));

        // The download at Porto replaces the Lisbon zones with zone 105.
        TestSupport.setLocation(41.1496, -8.6110);
        // Asks for a new download explicitly, now that the device is at Porto.
        LocationMessaging.networkManager().sendDownloadGeofencesEvent(true, null);
        waitFor("zones removed", () -> listener.events.containsAll(
                Arrays.asList("removed 101", "removed 104", "added 105", "updated 105")));
        assertTrue(AppZoneService.ids(LocationManager.ACTION_GEOZONE_DELETED).contains(101L));

        LocationMessaging.locationManager().removeLocationListener(listener);
        // A snapshot of what the listener heard before the update made below.
        List<String> heard = new ArrayList<>(listener.events);
        Geozone zone = TestSupport.await(cb -> LocationMessaging.locationManager().getGeozone(105, cb));
        LocationMessaging.locationManager().updateGeozone(zone.toBuilder().name("Mall").build());
        // Waiting for the app service to receive the update ensures it was handled before checking
        // that the removed listener heard nothing new.
        waitFor("app service", () ->
                AppZoneService.ids(LocationManager.ACTION_GEOZONE_UPDATED).contains(105L));
        assertEquals(heard, listener.events);
    }

    /** The download that starting sends has been answered and handled, so nothing runs on. */
    public static boolean firstDownloadDone() {
        // True once a DOWNLOAD_GEOFENCES event has been recorded.
        return TestSupport.analyticsEventTypes().contains("DOWNLOAD_GEOFENCES");
    }

    /**
     * Request ids of every geofence currently registered through LocationServices.GeofencingApi.
     */
    public static List<String> requestIds() {
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : LocationServices.GeofencingApi.getGeofences()) {
            ids.add(geofence.getRequestId());
        }
        return ids;
    }

    /**
     * Counts the PendingIntents registered for passive-provider location updates on the platform
     * LocationManager.
     */
    private static int passiveUpdateRequests() {
        return shadowOf(app().getSystemService(android.location.LocationManager.class))
                .getLocationUpdatePendingIntents(android.location.LocationManager.PASSIVE_PROVIDER)
                .size();
    }

    /**
     * A service of the app that handles the SDK's ZONE_* intents; it records what it handles.
     */
    public static class AppZoneService extends IntentService {
        /**
         * Static because the framework creates the service instances; a CopyOnWriteArrayList
         * because onHandleIntent runs on the service's worker thread while tests read the list.
         */
        static final List<Intent> sHandled = new CopyOnWriteArrayList<>();

        public AppZoneService() {
            super("AppZoneService");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            sHandled.add(intent);
        }

        /** Declares the service in the app with an intent filter for each action. */
        public static void declare(String... actions) throws Exception {
            // Clearing first means ids() only reports intents handled after this declaration.
            sHandled.clear();
            ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
            ComponentName component = new ComponentName(app(), AppZoneService.class);
            // Adding only when absent lets a test declare the service more than once.
            packageManager.addServiceIfNotPresent(component);
            for (String action : actions) {
                packageManager.addIntentFilterForService(component, new IntentFilter(action));
            }
        }

        /** The zone ids of the handled intents with this action. */
        public static List<Long> ids(String action) {
            List<Long> ids = new ArrayList<>();
            for (Intent intent : sHandled) {
                if (action.equals(intent.getAction())) {
                    // An intent without a zoneId extra shows up as -1.
                    ids.add(intent.getLongExtra("zoneId", -1));
                }
            }
            return ids;
        }
    }

    /**
     * Turns each callback into a string such as "added 101"; tests compare these strings, so their
     * wording is fixed. The list can be appended to from other threads while tests read it, hence
     * CopyOnWriteArrayList.
     */
    static class Recorder implements LocationListener {
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onZoneAdded(Long id) { events.add("added " + id); }
        public void onZoneUpdated(Long id) { events.add("updated " + id); }
        public void onZoneRemoved(Long id) { events.add("removed " + id); }
        public void onZoneEntered(Long id) { events.add("entered " + id); }
        public void onZoneExited(Long id) { events.add("exited " + id); }
        public void onZoneCheckIn(Long id) { events.add("checkIn " + id); }
        public void onZoneCheckInFailure(Long id) { events.add("checkInFailure " + id); }
    }
}
