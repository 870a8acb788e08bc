/*
 * Callbacks for geofence inserts, updates and deletes, each given the geofence's Long id.
 */
package com.dorvofen.locationmessaging.location.internal;

public interface LocationDatabaseListener {

    void onGeofenceInserted(Long id);

    void onGeofenceUpdated(Long id);

    void onGeofenceDeleted(Long id);
}
