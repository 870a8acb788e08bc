/*
 * Stand-in for Google Play services' geofencing API (a device service that cannot run here): it
 * only keeps the geofences it is given, per PendingIntent, and answers success. It never fires a
 * transition; tests send GeofencingEvent intents themselves.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeofencingApi {

    private final Map<PendingIntent, Map<String, Geofence>> mGeofences = new LinkedHashMap<>();

    GeofencingApi() {
    }

    /**
     * A geofence whose request id is already held replaces the earlier one.
     */
    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client,
            GeofencingRequest request, PendingIntent pendingIntent) {
        LocationServices.checkConnected(client);
        Map<String, Geofence> held = mGeofences.get(pendingIntent);
        if (held == null) {
            held = new LinkedHashMap<>();
            mGeofences.put(pendingIntent, held);
        }
        for (Geofence geofence : request.getGeofences()) {
            removeId(geofence.getRequestId());
            held.put(geofence.getRequestId(), geofence);
        }
        return success();
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client,
            PendingIntent pendingIntent) {
        LocationServices.checkConnected(client);
        mGeofences.remove(pendingIntent);
        return success();
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client,
            List<String> requestIds) {
        LocationServices.checkConnected(client);
        for (String requestId : requestIds) {
            removeId(requestId);
        }
        return success();
    }

    /**
     * For tests: every geofence held, of all PendingIntents.
     */
    public synchronized List<Geofence> getGeofences() {
        List<Geofence> all = new ArrayList<>();
        for (Map<String, Geofence> held : mGeofences.values()) {
            all.addAll(held.values());
        }
        return all;
    }

    private void removeId(String requestId) {
        for (Map<String, Geofence> held : mGeofences.values()) {
            held.remove(requestId);
        }
    }

    private static PendingResult<Status> success() {
        return new PendingResult<>(new Status(0));
    }
}
