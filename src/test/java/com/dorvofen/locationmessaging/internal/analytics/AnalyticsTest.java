/*
 * Checks the analytics layer at four levels. Tracking calls must reach the backend as events with
 * the expected fields and in call order. Timestamps must be formatted in UTC. The event queue
 * table must behave as expected for insert, read, delete and remove. The network task scheduler
 * must read flags from secure preferences and schedule tasks through GcmNetworkManager. The first
 * test goes through a fully built LocationMessaging, while the others build the database, queue
 * and preferences directly.
 */
package com.dorvofen.locationmessaging.internal.analytics;

import static com.dorvofen.locationmessaging.TestSupport.ANDROID_ID;
import static com.dorvofen.locationmessaging.TestSupport.APP_ID;
import static com.dorvofen.locationmessaging.TestSupport.CENTRAL_SQUARE;
import static com.dorvofen.locationmessaging.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;

import com.dorvofen.core.PwCoreSession.Environment;
import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.TestSupport;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseManagerImpl;
import com.dorvofen.locationmessaging.internal.entities.Config;
import com.dorvofen.locationmessaging.internal.preferences.SecurePreferences;
import com.dorvofen.locationmessaging.internal.utils.AnalyticsUtils;
import com.dorvofen.locationmessaging.log.VoidLogger;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.Task;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void trackCallsReachTheCoreSessionUnderMessaging() throws Exception {
        TestSupport.setDevice(CENTRAL_SQUARE[0], CENTRAL_SQUARE[1]);
        TestSupport.build(Environment.STAGING);
        // Events carry deviceId, so tracking starts only once the device id has resolved to the
        // Android id.
        TestSupport.waitFor("device id", () -> ANDROID_ID.equals(LocationMessaging.deviceId()));
        ShadowLog.clear();
        AnalyticsManager analytics = LocationMessaging.analytics();
        analytics.trackCheckin(101L);
        // A null geofence id is allowed. It produces a CHECKIN event that has no geofenceId field
        // at all (see the assertion on sent.get(1)).
        analytics.trackCheckin(null);
        analytics.trackCampaignAppLaunched(501L, "GEOFENCE_ENTRY");
        analytics.trackGeofenceEntry(app(), Collections.singletonList(101L), Arrays.asList(101L, 103L));
        analytics.trackGeofenceExit(app(), Collections.singletonList(102L), Collections.singletonList(101L));

        // Other events the SDK sends meanwhile are left out.
        List<JSONObject> sent = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (JSONObject request : TestSupport.analyticsRequests()) {
            // The regex keeps only the five tracked event types. The list keeps arrival order, so
            // sent.get(0) to sent.get(4) line up with the five calls above.
            if (request.optString("eventType").matches("CHECKIN|CAMPAIGN_APP_LAUNCHED|GEOFENCE_.*")) {
                sent.add(request);
                types.add(request.getString("eventType"));
            }
        }
        assertEquals(Arrays.asList("CHECKIN", "CHECKIN", "CAMPAIGN_APP_LAUNCHED", "GEOFENCE_ENTRY",
                "GEOFENCE_EXIT"), types);
        assertEquals(101, sent.get(0).getLong("geofenceId"));
        assertFalse(sent.get(1).has("geofenceId"));
        assertEquals(501, sent.get(2).getLong("campaignId"));

        JSONObject entry = sent.get(3);
        // Only the second argument's list reaches entries; [101] is the singleton passed in.
        assertEquals("[101]", entry.getJSONArray("entries").toString());
        assertEquals(ANDROID_ID, entry.getString("deviceId"));
        assertEquals(APP_ID, entry.getLong("appId"));
        // Latitude comes from the device position set by setDevice at the start of the test.
        assertEquals(CENTRAL_SQUARE[0], entry.getDouble("latitude"), 1e-9);
        assertEquals("1.0", entry.getString("apiVersion"));

        JSONObject exit = sent.get(4);
        assertEquals("[102]", exit.getJSONArray("exits").toString());
        // For an exit, the second list becomes exits ([102]) and the third becomes inside ([101]).
        assertEquals("[101]", exit.getJSONArray("inside").toString());
        assertEquals("1.0", exit.getString("apiVersion"));
    }

    @Test
    public void timestampsAreInUtcWhateverTheDeviceZone() {
        TimeZone deviceZone = TimeZone.getDefault();
        // The default zone is moved to GMT+05:00. Date 0 must still format as midnight with a Z
        // suffix, not 05:00. The finally block restores the zone so later tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            assertEquals("1970-01-01T00:00:00.000Z",
                    AnalyticsUtils.getTimestamp(new Date(0)));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void queueOnARegisteredDatabase() throws Exception {
        SQLiteDatabaseManagerImpl db = new SQLiteDatabaseManagerImpl(app(), new Config(APP_ID, new VoidLogger()));
        AnalyticsDatabaseHelper queue = new AnalyticsDatabaseHelper(db);
        // The helper is registered with the manager before any insert, so its table exists when
        // the queue is used.
        db.registerHelper(queue);
        // The queue is ordered by a timestamp in milliseconds.
        queue.insertEvent("{\"e\":\"a\"}");
        // The 3 ms pauses give a, b and c distinct millisecond timestamps, so their order is
        // fixed.
        Thread.sleep(3);
        queue.insertEvent("{\"e\":\"b\"}");
        Thread.sleep(3);
        long c = queue.insertEvent("{\"e\":\"c\"}");
        // A null event returns -1 and adds no row, so the count below is 3, not 4.
        assertEquals(-1, queue.insertEvent(null));

        assertEquals(3, queue.getUnsentEventCount());
        // With a limit of 2, the oldest two events come back. Reading does not remove them, as the
        // unchanged count on the next line shows.
        assertEquals(Arrays.asList("{\"e\":\"a\"}", "{\"e\":\"b\"}"), queue.getUnsentEvents(2));
        assertEquals(3, queue.getUnsentEventCount());
        // deleteEvent works on the id returned by insertEvent, while removeEvents matches rows by
        // their payload text. Both return the number of rows removed, so 1 and then 2 bring the
        // count to 0.
        assertEquals(1, queue.deleteEvent(c));
        assertEquals(2, queue.removeEvents(Arrays.asList("{\"e\":\"a\"}", "{\"e\":\"b\"}")));
        assertEquals(0, queue.getUnsentEventCount());
    }

    @Test
    public void schedulerReadsPreferencesAndSchedulesThroughGcm() {
        SecurePreferences prefs = new SecurePreferences(
                new SQLiteDatabaseManagerImpl(app(), new Config(APP_ID, new VoidLogger())));
        AndroidNetworkTaskScheduler scheduler = new AndroidNetworkTaskScheduler(app(), prefs);
        // The scheduled flag is read from secure preferences under "task_" plus the event name;
        // "upload" maps to "task_upload".
        assertFalse(scheduler.isEventScheduled("upload"));
        prefs.edit().putBoolean("task_upload", true).commit();
        assertTrue(scheduler.isEventScheduled("upload"));

        scheduler.scheduleTask("AnalyticsTest-upload", Service.class, 0, 60);
        // Scheduling the same tag twice must leave exactly one GCM task with that tag.
        scheduler.scheduleTask("AnalyticsTest-upload", Service.class, 0, 60);
        int held = 0;
        for (Task task : GcmNetworkManager.getInstance(app()).getScheduledTasks()) {
            held += task.getTag().equals("AnalyticsTest-upload") ? 1 : 0;
        }
        assertEquals(1, held);
    }
}
