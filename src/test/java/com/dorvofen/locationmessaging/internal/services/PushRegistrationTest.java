/*
 * Checks that the GCM token is registered with the backend and how that gates monitoring. Starting
 * monitoring should store a token, send exactly one DEVICE_REGISTRATION request carrying it, and
 * set the enabled flag. With the server stopped, the token should still be stored while monitoring
 * does not run and no registration is recorded. A token refresh should start
 * GCMRegistrationIntentService and register a second time. A later build with a stored token
 * should not start that service, yet still reach monitoring. registrations filters the recorded
 * backend requests down to DEVICE_REGISTRATION events.
 */
package com.dorvofen.locationmessaging.internal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @Rule
    public final TestSupport.Backend mBackend = new TestSupport.Backend();

    @Before
    public void setUp() throws Exception {
        // A registration an earlier test left in flight answers through LocationMessaging's
        // singleton (token, analytics): let it end before this test's SDK and logs start.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // AsyncTask.THREAD_POOL_EXECUTOR is declared as an Executor, so the cast is needed to read
        // the active count; polling until it is zero lets in-flight work finish.
        TestSupport.waitFor("earlier requests", () -> pool.getActiveCount() == 0);
        // Runs any callbacks those tasks posted to the main thread now, rather than during this
        // test.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the log so that the failure search in
        // failedRegistrationKeepsTokenButDoesNotMonitor only sees entries from its own test.
        ShadowLog.clear();
    }

    @Test
    public void startRegistersTokenWithServerThenMonitors() throws Exception {
        TestSupport.startMonitoring(TestSupport.CENTRAL_SQUARE[0], TestSupport.CENTRAL_SQUARE[1]);
        SharedPreferences preferences = LocationMessaging.preferences();
        String token = preferences.getString("lm_gcm_registration_token", null);
        // The token itself is the assertion message, so a failure shows the value that was stored.
        assertTrue(token, token.endsWith(":000000000000"));
        assertTrue(preferences.getBoolean("lm_location_service_enabled", false));

        List<JSONObject> registrations = registrations();
        assertEquals(1, registrations.size());
        assertEquals(token, registrations.get(0).getString("deviceRegKey"));
        // The server's answer: the device is inside Central Square.
        assertEquals("[101]", registrations.get(0).getJSONArray("inside").toString());
    }

    @Test
    public void failedRegistrationKeepsTokenButDoesNotMonitor() {
        // Stopping the backend before the build makes the registration request fail while the
        // token is still obtained.
        mBackend.server().stop();
        TestSupport.setDevice(TestSupport.CENTRAL_SQUARE[0], TestSupport.CENTRAL_SQUARE[1]);
        TestSupport.build(PwCoreSession.Environment.STAGING);
        // The failure is only visible in the log, so the test polls GCMRegistrationIntentService's
        // entries for the failure message.
        TestSupport.waitFor("failed registration", () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCMRegistrationIntentService")) {
                if (item.msg.startsWith("Failed to send device registration")) {
                    return true;
                }
            }
            return false;
        });
        SharedPreferences preferences = LocationMessaging.preferences();
        // A default of "" keeps endsWith from failing on a missing key, so only a wrong or absent
        // token fails the check.
        assertTrue(preferences.getString("lm_gcm_registration_token", "").endsWith(":000000000000"));
        assertFalse(preferences.getBoolean("lm_location_service_running", false));
        // The failed request never reached the backend, so nothing was recorded.
        assertEquals(0, registrations().size());
    }

    @Test
    public void tokenRefreshRegistersAgain() {
        TestSupport.startMonitoring(TestSupport.CENTRAL_SQUARE[0], TestSupport.CENTRAL_SQUARE[1]);
        // Drains the services started by monitoring, so the peek below sees only what the token
        // refresh started.
        TestSupport.runStartedServices();

        // onTokenRefresh is called directly on a created service instead of being triggered by a
        // real token change.
        Robolectric.buildService(GCMInstanceIDListenerIntentService.class).create().get().onTokenRefresh();
        Intent started = shadowOf(TestSupport.app()).peekNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // The restarted registration is expected to reach the backend as a second
        // DEVICE_REGISTRATION request.
        TestSupport.waitFor("second registration", () -> registrations().size() == 2);
    }

    @Test
    public void laterBuildReusesStoredToken() {
        TestSupport.startMonitoring(TestSupport.CENTRAL_SQUARE[0], TestSupport.CENTRAL_SQUARE[1]);
        TestSupport.runStartedServices();
        // Clearing the running flag lets the wait below prove the later build started monitoring
        // again.
        LocationMessaging.preferences().edit().putBoolean("lm_location_service_running", false).commit();

        TestSupport.build(PwCoreSession.Environment.STAGING);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop drains the queue and
        // collects every service the build started.
        while ((intent = shadowOf(TestSupport.app()).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        assertFalse(started.toString(), started.contains(GCMRegistrationIntentService.class.getName()));
        TestSupport.waitFor("monitoring", () -> LocationMessaging.preferences()
                .getBoolean("lm_location_service_running", false));
        // Still a single registration: the stored token was reused without being sent again.
        assertEquals(1, registrations().size());
    }

    /**
     * Keeps the recorded backend requests whose eventType is DEVICE_REGISTRATION; optString gives
     * "" for requests without one, so those are skipped.
     */
    private static List<JSONObject> registrations() {
        List<JSONObject> registrations = new ArrayList<>();
        for (JSONObject request : TestSupport.analyticsRequests()) {
            if ("DEVICE_REGISTRATION".equals(request.optString("eventType"))) {
                registrations.add(request);
            }
        }
        return registrations;
    }
}
