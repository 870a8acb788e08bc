package com.dorvofen.locationmessaging.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.TestSupport;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void startRegistersNearestZonesAndSearchFence() {
        TestSupport.startMonitoring(TestSupport.CENTRAL_SQUARE[0], TestSupport.CENTRAL_SQUARE[1]);
        TestSupport.waitFor("geofences", () -> requestIds().contains("LM_GEOFENCE_SEARCH_REQUEST_ID"));
        List<String> ids = requestIds();
        assertTrue(ids.toString(), ids.containsAll(java.util.Arrays.asList("101", "102", "103", "104")));
        System.out.println(ids + " " + TestSupport.analyticsEventTypes());
    }

    private static List<String> requestIds() {
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : LocationServices.GeofencingApi.getGeofences()) {
            ids.add(geofence.getRequestId());
        }
        return ids;
    }
}
