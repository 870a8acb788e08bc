package com.dorvofen.locationmessaging.internal.location;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dorvofen.locationmessaging.internal.preferences.SecurePreferences;
import com.dorvofen.locationmessaging.log.Logging;

/**
 * Reads the last location through the Play services fused location API. Each new fix is kept in
 * the preferences, so the last one is still known while the client is not connected, for example
 * right after the app starts.
 */
public class GmsLocationProvider implements LocationProvider {

    private static final String TAG = GmsLocationProvider.class.getSimpleName();

    /**
     * SharedPreferences has no double type, so coordinates are stored as raw long bits.
     */
    static final String PREF_LAST_LAT = "lm_last_location_lat";
    static final String PREF_LAST_LON = "lm_last_location_lon";
    static final String PREF_LAST_TIME = "lm_last_location_time";

    private final GoogleApiClient mGoogleApiClient;
    private final SecurePreferences mPreferences;

    /**
     * Time of the fix last written to the preferences, so that the same fix is not written again
     * on every call.
     */
    private volatile long mSavedTime = -1L;

    public GmsLocationProvider(Context context, SecurePreferences preferences) {
        mPreferences = preferences;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @NonNull
    @Override
    public Location getLastKnownLocation() {
        Location location = null;
        try {
            if (mGoogleApiClient.isConnected()) {
                location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
        } catch (Exception e) {
            Logging.e(TAG, "Couldn't retrieve current location.", e);
        }

        if (location != null) {
            if (location.getTime() != mSavedTime) {
                mSavedTime = location.getTime();
                mPreferences.edit()
                        .putLong(PREF_LAST_LAT, Double.doubleToLongBits(location.getLatitude()))
                        .putLong(PREF_LAST_LON, Double.doubleToLongBits(location.getLongitude()))
                        .putLong(PREF_LAST_TIME, location.getTime())
                        .apply();
            }
            return location;
        }

        location = new Location("");
        if (mPreferences.contains(PREF_LAST_TIME)) {
            location.setLatitude(Double.longBitsToDouble(mPreferences.getLong(PREF_LAST_LAT, 0)));
            location.setLongitude(Double.longBitsToDouble(mPreferences.getLong(PREF_LAST_LON, 0)));
            location.setTime(mPreferences.getLong(PREF_LAST_TIME, 0));
        }
        return location;
    }
}
