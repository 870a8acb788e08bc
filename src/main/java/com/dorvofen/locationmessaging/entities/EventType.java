package com.dorvofen.locationmessaging.entities;

/**
 * The kinds of event a geozone accepts, named as the server's validEventTypes sends them. Stored by
 * ordinal, so new constants go at the end.
 */
public enum EventType {
    GEOFENCE_ENTRY,
    GEOFENCE_EXIT,
    STORE_CHECKIN
}
