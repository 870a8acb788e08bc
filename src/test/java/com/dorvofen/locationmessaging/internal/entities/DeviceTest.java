/*
 * Tests how Device finds its identity and position. The device id is taken from the Android id on
 * first launch and stored in preferences with its type, and a later launch keeps the stored id
 * even after the Android id changes. The SDK version is read asynchronously, and the last location
 * comes from the location provider, falling back to the fix kept in preferences when a new
 * provider has not connected yet.
 */
package com.dorvofen.locationmessaging.internal.entities;

import static com.dorvofen.locationmessaging.TestSupport.ANDROID_ID;
import static com.dorvofen.locationmessaging.TestSupport.APP_ID;
import static com.dorvofen.locationmessaging.TestSupport.CENTRAL_SQUARE;
import static com.dorvofen.locationmessaging.TestSupport.app;
import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.provider.Settings;

import com.dorvofen.core.PwCoreSession.Environment;
import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.TestSupport;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseManagerImpl;
import com.dorvofen.locationmessaging.internal.location.GmsLocationProvider;
import com.dorvofen.locationmessaging.internal.preferences.SecurePreferences;
import com.dorvofen.locationmessaging.log.VoidLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void idComesFromAndroidIdAndIsKeptForLaterLaunches() {
        TestSupport.setDevice(CENTRAL_SQUARE[0], CENTRAL_SQUARE[1]);
        TestSupport.build(Environment.STAGING);
        TestSupport.waitFor("device id", () -> ANDROID_ID.equals(LocationMessaging.deviceId()));
        // The first build stores both the id and its type, and the type must be TYPE_ANDROID_ID.
        assertEquals(ANDROID_ID, LocationMessaging.preferences().getString("lm_device_id", null));
        assertEquals(Device.TYPE_ANDROID_ID, LocationMessaging.preferences().getString("lm_device_id_type", null));

        // The Android id changes before the second build. The stored id must still win.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "other-id");
        TestSupport.build(Environment.STAGING);
        // deviceId reads "unknown" until it resolves, so the wait is for any resolved value, which
        // is then checked against the old id.
        TestSupport.waitFor("device id", () -> !"unknown".equals(LocationMessaging.deviceId()));
        assertEquals(ANDROID_ID, LocationMessaging.deviceId());
    }

    @Test
    public void sdkVersionFromResourcesAndLastLocationFromProvider() {
        TestSupport.setDevice(CENTRAL_SQUARE[0], CENTRAL_SQUARE[1]);
        SecurePreferences prefs = new SecurePreferences(
                new SQLiteDatabaseManagerImpl(app(), new Config(APP_ID, new VoidLogger())));
        // This Device gets a real GmsLocationProvider, so its location depends on the provider
        // connecting.
        Device device = new Device(app(), prefs, new GmsLocationProvider(app(), prefs));
        // Not connected yet and no fix kept: an empty location.
        assertEquals(0, device.lastLocation().getTime());

        // The SDK version is resolved asynchronously. By the time it reads 3.0.0, the provider is
        // also expected to report the position set by setDevice.
        TestSupport.waitFor("sdk version", () -> "3.0.0".equals(device.sdkVersion()));
        assertEquals(CENTRAL_SQUARE[0], device.lastLocation().getLatitude(), 1e-9);

        // A new provider that has not connected yet answers with the fix kept in the preferences.
        Location kept = new Device(app(), prefs, new GmsLocationProvider(app(), prefs)).lastLocation();
        assertEquals(CENTRAL_SQUARE[0], kept.getLatitude(), 1e-9);
        assertEquals(CENTRAL_SQUARE[1], kept.getLongitude(), 1e-9);
    }
}
