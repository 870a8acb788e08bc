package com.dorvofen.locationmessaging.location.internal;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.dorvofen.locationmessaging.entities.Geozone;
import com.dorvofen.locationmessaging.internal.constants.ConfigurableConstants;
import com.dorvofen.locationmessaging.internal.preferences.SecurePreferences;
import com.dorvofen.locationmessaging.internal.utils.GeozoneDistanceComparator;
import com.dorvofen.locationmessaging.log.Logging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Location service helper
 */
public final class LocationServiceHelper {
    private static final String TAG = "LocationServiceHelper";

    /**
     * Constructor
     */
    private LocationServiceHelper() {
    }

    /**
     * The threshold is one day.
     */
    private static final long TIME_THRESHOLD = ConfigurableConstants.GEOFENCE_DOWNLOAD_FREQUENCY;


    /**
     * Returns {@code true} if either 1 day has elapsed since the last geozone update or the current
     * location has changed by at least 50KM. This means that it is now time to download geozone
     * metadata again.
     *
     * @param currentLocation current location
     * @return {@code true} if it's time to get geozone metadata again.
     */
    public static boolean needGeozoneUpdate(final Location currentLocation, SecurePreferences preferences) {

        // Make sure that we have a lat/lon.
        // Short circuit the rest of method if no gcm token
        if (!preferences.contains(LocationBasedService.PREF_REG_TOKEN) || currentLocation == null) {
            // Without a registration token or a location, no update is due, whatever time has
            // elapsed or distance has been moved.
            return false;
        }

        // An invalid previous time always counts as a time match
        boolean timeMatched;
        // The default of -1, like any zero or negative stored time, counts as never downloaded.
        long prevDownloadTime = preferences.getLong(LocationBasedService.PREF_PREV_DOWNLOAD_TIME, -1L);
        if (prevDownloadTime <= 0) {
            timeMatched = true;
        } else {
            final long now = Calendar.getInstance().getTimeInMillis();
            final long elapsed = now - prevDownloadTime;
            // The comparison is strict, so exactly 86,400,000 ms elapsed is not yet due.
            timeMatched = elapsed > TIME_THRESHOLD;
        }

        // A missing previous lat/lon always counts as a distance match
        boolean distanceMatched;
        if (!preferences.contains(LocationBasedService.PREF_PREV_DOWNLOAD_LAT) ||
                !preferences.contains(LocationBasedService.PREF_PREV_DOWNLOAD_LON)) {
            distanceMatched = true;
        } else {
            // The coordinates are stored as the raw long bits of a double, and they only
            // round-trip if they were written with Double.doubleToLongBits.
            final double prevDownloadLat = Double.longBitsToDouble(preferences.getLong(LocationBasedService.PREF_PREV_DOWNLOAD_LAT, 0));
            final double prevDownloadLon = Double.longBitsToDouble(preferences.getLong(LocationBasedService.PREF_PREV_DOWNLOAD_LON, 0));

            Location prevDownloadLocation = new Location("");
            prevDownloadLocation.setLatitude(prevDownloadLat);
            prevDownloadLocation.setLongitude(prevDownloadLon);
            // distanceTo returns meters, and exactly 50,000 m already counts as a match.
            distanceMatched = currentLocation.distanceTo(prevDownloadLocation)
                    >= ConfigurableConstants.GEOFENCE_SEARCH_RADIUS;
        }

        return timeMatched || distanceMatched;
    }

    /**
     * Get the suggested monitoring radius in meters.
     *
     * @param currentLocation
     * @return
     */
    public static float monitoringRadius(Location currentLocation, List<Geozone> availableGeozones) {
        if (currentLocation == null || availableGeozones == null || availableGeozones.size() == 0) {
            return 0f;
        }
        List<Geozone> geozonesNeedToMonitor = sortGeozones(availableGeozones, currentLocation);
        // After the nearest-first sort and the cap at 98, the last entry is the farthest geozone
        // that will be monitored. The caller's list is reordered in place.
        Geozone farthestGeozone = geozonesNeedToMonitor.get(geozonesNeedToMonitor.size() - 1);
        float results[] = new float[1];
        Location.distanceBetween(farthestGeozone.latitude(), farthestGeozone.longitude(),
                currentLocation.getLatitude(), currentLocation.getLongitude(), results);
        return results[0];
    }

    /**
     * Get interval in milliseconds which should be applied to all location update request.
     *
     * @return
     */
    public static long significantLocationUpdateInterval(Location currentLocation, List<Geozone> availableGeozones) {
        if (currentLocation == null) {
            // With no location a fixed 240,000 ms is used, which is double the floor applied
            // below.
            return 240000L;
        }
        float radius = monitoringRadius(currentLocation, availableGeozones);
        // For example, a radius of 10,000 m gives 1000*10000/0.83 ≈ 12,048,193, and dividing by 20
        // gives about 602,409 ms. Any radius below about 1,992 m, including 0 when there are no
        // geozones, falls to the 120,000 ms floor.
        float time = 1000 * radius / LocationBasedService.AVERAGE_WALKING_SPEED;
        long interval = (long) (time / LocationBasedService.BACKGROUND_LOCATION_UPDATE_INTERVAL_FACTOR);
        if (interval > LocationBasedService.BACKGROUND_LOCATION_UPDATE_FASTEST_INTERVAL) {
            return interval;
        }
        return LocationBasedService.BACKGROUND_LOCATION_UPDATE_FASTEST_INTERVAL;
    }

    /**
     * Get geozones that need to stop to monitoring. <br/>
     * If all geozones that need to register are already registered, then return null.
     *
     * @param availableGeozones
     * @param monitoredGeozones
     * @param lastLocation
     * @return
     */
    public static List<Geozone> geozonesToStopMonitoring(List<Geozone> availableGeozones, List<Geozone> monitoredGeozones, Location lastLocation) {
        if (availableGeozones == null || monitoredGeozones == null) {
            // If either list is null, the monitored list is returned as it is, which may itself be
            // null.
            return monitoredGeozones;
        }

        List<Geozone> geozonesNeedToMonitor = sortGeozones(availableGeozones, lastLocation);

        // The result holds the monitored geozones that are not among the nearest 98, matched
        // through Geozone.equals.
        return leftOnly(monitoredGeozones, geozonesNeedToMonitor);
    }

    /**
     * Get geozones that need to start to monitoring.
     *
     * @param availableGeozones provided list
     * @param lastLocation
     * @return
     */
    public static List<Geozone> geozonesToStartMonitoring(List<Geozone> availableGeozones, Location lastLocation) {
        if (availableGeozones == null) {
            return null;
        }

        // This returns the caller's own list after sorting, or a subList view of it, and never a
        // copy.
        List<Geozone> geozonesNeedToMonitor = sortGeozones(availableGeozones, lastLocation);

        return geozonesNeedToMonitor;
    }

    /**
     * Sort geozones by distances to current location and truncated by max limit of geofences
     *
     * @param availableGeozones provided geozones
     * @param lastLocation      the reference location
     * @return
     */
    public static List<Geozone> sortGeozones(List<Geozone> availableGeozones, Location lastLocation) {
        if (availableGeozones == null || availableGeozones.size() == 0) {
            return availableGeozones;
        }

        try {
            // A sort failure is only logged. The list keeps its current order and is still
            // truncated.
            Collections.sort(availableGeozones, new GeozoneDistanceComparator(lastLocation));

        } catch (Exception e) {
            Logging.e(TAG, "Failed to sort Geo zones", e);
        }

        // subList is a view backed by the caller's list, so a later structural change to that list
        // invalidates the returned view.
        if (availableGeozones.size() > ConfigurableConstants.MAXIMUM_MONITORING_GEOFENCE) {
            return availableGeozones.subList(0, ConfigurableConstants.MAXIMUM_MONITORING_GEOFENCE);
        }
        return availableGeozones;
    }

    /**
     * Convert geozones to geofences which could be used by Google API Client
     *
     * @param geozones provided geozones, used for converting
     * @return
     */
    public static List<Geofence> geozonesToGeofences(List<Geozone> geozones) {
        if (geozones == null) {
            return null;
        }

        List<Geofence> geofences = new ArrayList<>();
        for (Geozone geozone : geozones) {
            // Null entries are skipped, and so are zones with a non-positive radius, since a
            // circular region needs a positive radius.
            if (geozone == null || geozone.radius() <= 0) {
                continue;
            }

            // The request id is the decimal geozone id, the same form that extractGeozoneIds
            // produces for unregistering.
            Geofence geofence = new Geofence.Builder().setRequestId(String.valueOf(geozone.id()))
                    .setCircularRegion(geozone.latitude(), geozone.longitude(), geozone.radius())
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE).build();
            geofences.add(geofence);
        }
        // When no geozone converts, the result is null rather than an empty list.
        return geofences.size() > 0 ? geofences : null;
    }

    /**
     * Extract geozone ids to request ids, which will be used for unregister geofences
     *
     * @param geozones provided geozones, used for extracting
     * @return
     */
    public static List<String> extractGeozoneIds(List<Geozone> geozones) {
        if (geozones == null) {
            return null;
        }

        List<String> geozoneRequestIds = new ArrayList<>();
        for (Geozone geozone : geozones) {
            // Every entry is dereferenced, so the list must hold no null geozones.
            geozoneRequestIds.add(String.valueOf(geozone.id()));
        }
        return geozoneRequestIds.size() > 0 ? geozoneRequestIds : null;
    }

    /**
     * Get the left outter join
     *
     * @param left  first parameter
     * @param right second parameter
     * @return The left outer join
     */
    public static List<Geozone> leftOnly(List<Geozone> left, List<Geozone> right) {
        if (left == null)
            return null;

        if (right == null)
            return left;

        List<Geozone> leftOutter = new ArrayList<>();

        for (Geozone geozone : left) {
            if (geozone == null) {
                continue;
            }

            // Matching uses Geozone.equals, and each check is a linear scan of the right list.
            if (!right.contains(geozone)) {
                leftOutter.add(geozone);
            }
        }

        // An empty difference is reported as null, the same as a null left list.
        return leftOutter.size() == 0 ? null : leftOutter;
    }

    /**
     * Returns the last location of the device if it is saved in Google Play Services. We always
     * return a location (might be empty though).
     * @return non-<code>null</code> last location of the device.
     */
    public static Location getLastLocation(GoogleApiClient mGoogleApiClient) {
        Location location;
        try {
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // The fused provider returns null when it has no fix. The empty Location substituted
            // here keeps the result non-null, but its 0.0 coordinates are not a real position.
            if (location == null) {
                location = new Location("");
            }
        } catch (SecurityException ex) {
            Logging.e(TAG, "Couldn't get current location due to permissions denial.", ex);
            location = new Location("");
        } catch (Exception ex) {
            Logging.e(TAG, "Couldn't retrieve current location.", ex);
            location = new Location("");
        }
        return location;
    }
}
