/*
 * Stand-in for Google Play services' fused location API (a device service that cannot run here):
 * hands every call on to android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * The newest of the last known locations of LocationManager's providers, or null if none.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Updates come from the passive provider with the request's interval and smallest
     * displacement.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            PendingIntent callbackIntent) {
        locationManager(client).requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                request.getInterval(), request.getSmallestDisplacement(), callbackIntent);
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        locationManager(client).removeUpdates(callbackIntent);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        LocationServices.checkConnected(client);
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
