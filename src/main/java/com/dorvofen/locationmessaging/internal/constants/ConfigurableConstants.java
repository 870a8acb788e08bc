package com.dorvofen.locationmessaging.internal.constants;

/**
 * Static class containing constants defining various settable values, such as timeouts, etc.
 */
public final class ConfigurableConstants {
	
    /**
     * Radius of the geofence search query.
     */
    public static final float GEOFENCE_SEARCH_RADIUS = 50000; // in Meters

    /**
     * Maximum number of geofences to monitor at once.
     */
    public static final int MAXIMUM_MONITORING_GEOFENCE = 98;
    
    /**
     * Frequency at which we will fetch geofences from our backend, 24 hours in milliseconds.
     */
    public static final int GEOFENCE_DOWNLOAD_FREQUENCY = 24 * 60 * 60 * 1000;

    public static final String GEOFENCE_SEARCH_REQUEST_ID = "LM_GEOFENCE_SEARCH_REQUEST_ID";

    /**
     * Holds constants only; the private constructor keeps the class from being instantiated.
     */
    private ConfigurableConstants() { }
}
