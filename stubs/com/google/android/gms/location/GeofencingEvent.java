/*
 * Stand-in for Google Play services' GeofencingEvent (a device service that cannot run here):
 * reads a geofence transition from the extras of the intent that delivers it. Tests build such
 * intents with the EXTRA_ constants below, as the device would.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    /** int: one of the Geofence.GEOFENCE_TRANSITION_ values. */
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.TRANSITION";
    /** ArrayList of String: request ids of the triggering geofences. */
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.REQUEST_IDS";
    /** Location parcelable: where the transition happened. */
    public static final String EXTRA_LOCATION = "com.google.android.gms.location.LOCATION";
    /** int: error code; absent when there is no error. */
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.ERROR_CODE";

    private static final int NO_ERROR = -1;

    private final int mErrorCode;
    private final int mTransition;
    private final List<Geofence> mTriggeringGeofences;
    private final Location mTriggeringLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences,
            Location triggeringLocation) {
        mErrorCode = errorCode;
        mTransition = transition;
        mTriggeringGeofences = triggeringGeofences;
        mTriggeringLocation = triggeringLocation;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        List<Geofence> geofences = null;
        ArrayList<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            geofences = new ArrayList<>();
            for (String requestId : requestIds) {
                geofences.add(new Geofence.Builder().setRequestId(requestId).build());
            }
        }
        Location location = intent.getParcelableExtra(EXTRA_LOCATION);
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, NO_ERROR),
                intent.getIntExtra(EXTRA_TRANSITION, -1), geofences, location);
    }

    public boolean hasError() {
        return mErrorCode != NO_ERROR;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }

    /**
     * Null when the intent named no geofences.
     */
    public List<Geofence> getTriggeringGeofences() {
        return mTriggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return mTriggeringLocation;
    }
}
