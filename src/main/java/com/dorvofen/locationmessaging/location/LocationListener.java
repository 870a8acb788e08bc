package com.dorvofen.locationmessaging.location;

/**
 * An interface for receiving location-related callbacks.
 * This interface must be implemented on to all objects added to
 * {@link LocationManager#addLocationListener(LocationListener)}
 */
public interface LocationListener {

    /**
     * Callback from the LocationManager to notify that a new geozone was added.
     *
     * @param featureId the id of the geozone added.
     */
    void onZoneAdded(Long featureId);

    /**
     * Callback from the LocationManager to notify that a geozone was updated.
     *
     * @param featureId the id of the geozone updated.
     */
    void onZoneUpdated(Long featureId);

    /**
     * Callback from the LocationManager to notify that a geozone was removed.
     *
     * @param featureId the id of the geozone removed.
     */
    void onZoneRemoved(Long featureId);

    /**
     * Callback from the LocationManager to notify that a geozone was entered.
     *
     * @param featureId the id of the geozone entered.
     */
    void onZoneEntered(Long featureId);

    /**
     * Callback from the LocationManager to notify that a geozone was exited.
     *
     * @param featureId the id of the geozone exited.
     */
    void onZoneExited(Long featureId);

    /**
     * Callback from the LocationManager to notify of a successful check-in toward a geozone.
     *
     * @param featureId the id of the geozone that was checked in to.
     */
    void onZoneCheckIn(Long featureId);

    /**
     * Callback from the LocationManager to notify of a failed check-in toward a geozone.
     *
     * @param featureId the id of the geozone that failed checking-in to.
     */
    void onZoneCheckInFailure(Long featureId);
}
