package com.dorvofen.locationmessaging.location;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.dorvofen.locationmessaging.Callback;
import com.dorvofen.locationmessaging.entities.Geozone;
import com.dorvofen.locationmessaging.internal.network.model.EventPayload;

import java.util.Collection;
import java.util.List;

/**
 * Main interface for location based callbacks and requests
 */
public interface LocationManager {

    /**
     * Action broadcast when a geozone is entered.
     */
    String ACTION_GEOZONE_ENTRY = "com.dorvofen.locationmessaging.ZONE_ENTERED";
    /**
     * Action broadcast when a geozone is exited.
     */
    String ACTION_GEOZONE_EXIT = "com.dorvofen.locationmessaging.ZONE_EXITED";
    /**
     * Action broadcast when a new geozone is added.
     */
    String ACTION_GEOZONE_ADDED = "com.dorvofen.locationmessaging.ZONE_ADDED";
    /**
     * Action broadcast when a geozone is updated.
     */
    String ACTION_GEOZONE_UPDATED = "com.dorvofen.locationmessaging.ZONE_UPDATED";
    /**
     * Action broadcast when a geozone is deleted.
     */
    String ACTION_GEOZONE_DELETED = "com.dorvofen.locationmessaging.ZONE_DELETED";
    /**
     * Action broadcast when a geozone was checked into successfully.
     */
    String ACTION_GEOZONE_CHECK_IN = "com.dorvofen.locationmessaging.ZONE_CHECK_IN";
    /**
     * Action broadcast when checking into a geozone failed.
     */
    String ACTION_GEOZONE_CHECK_IN_FAILURE = "com.dorvofen.locationmessaging.ZONE_CHECK_IN_FAILURE";

    /**
     * <p>
     * Gets the list of {@link Geozone} objects available for use
     * Response values are provided via the callback object.
     * </p>
     *
     * @param callback An object implementing Callback.  Will be notified of success or failure.
     *                           A list of {@link Geozone} will be handed back.
     */
    void getAvailableGeozones(@NonNull Callback<List<Geozone>> callback);

    /**
     * <p>
     * Gets the list of {@link Geozone} objects currently being  monitored
     * (which you entered but haven't left).
     * Response values are provided via the callback object.
     * </p>
     *
     * @param callback An object implementing Callback.  Will be notified of success or failure.
     *                           A list of {@link Geozone} will be handed back.
     */
    void getMonitoredGeozones(@NonNull Callback<List<Geozone>> callback);

    /**
     * <p>
     * Gets the list of {@link Geozone} objects currently being monitored
     * (which you entered but haven't left) and it checked into successfully.
     * Response values are provided via the callback object.
     * </p>
     *
     * @param callback An object implementing Callback.  Will be notified of success or failure.
     *                                                 A list of {@link Geozone} will be handed back.
     */
    void getInsideGeozones(@NonNull Callback<List<Geozone>> callback);

    /**
     * <p>
     * Gets a single {@link Geozone} by id. Response values are provided via the callback object.
     * </p>
     *  @param id id of the geozone to retrieve.
     *  @param callback notified with the geozone.
     */
    void getGeozone(long id, @NonNull Callback<Geozone> callback);

    /**
     * <p>
     * Gets a list of {@link Geozone} by ids. Response values are provided via the callback object.
     * </p>
     *  @param zoneIds ids of zones to retrieve.
     *  @param callback notified with the geozones.
     */
    void getGeozones(Collection<Long> zoneIds, Callback<List<Geozone>> callback);

    /**
     * <p>Inserts a {@link LocationListener} to the collection of observers for all
     * location-based data</p>
     *
     * @param observer an object implementing LocationListener (must not be null)
     */
    void addLocationListener(@NonNull LocationListener observer);

    /**
     * <p>Removes a {@link LocationListener} from the collection of observers for
     * geozone-based data</p>
     *
     * @param observer The object implementing LocationListener (must not be null)
     */
    void removeLocationListener(@NonNull LocationListener observer);

    /**
     * Starts location updates and geozone monitoring.
     */
    void start();

    /**
     * Stops location updates and geozone monitoring.
     */
    void stop();

    /**
     * Updates the given geozone.
     *
     * @param geozone update geozone.id should be maintained.
     */
    void updateGeozone(Geozone geozone);

    /**
     * Called when device registration is completed.
     */
    void onDeviceRegistrationComplete(String token, EventPayload payload);

    /**
     * Get last location
     * @return last location
     */
    Location getLastLocation();

    /**
     * Called when a significant location update occurs.
     */
    void onSignificantLocationUpdated(Context context, Location location);
}
