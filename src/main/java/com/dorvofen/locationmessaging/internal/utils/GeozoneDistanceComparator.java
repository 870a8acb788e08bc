/*
 * A comparator holds one fixed location and measures each geozone's centre against it with
 * Location.distanceBetween. The distance is worked out again on every comparison and is not
 * cached.
 */
package com.dorvofen.locationmessaging.internal.utils;

import android.location.Location;

import com.dorvofen.locationmessaging.entities.Geozone;

import java.util.Comparator;

/**
 * Orders geozones by the distance of their centre from a location, nearest first.
 */
public class GeozoneDistanceComparator implements Comparator<Geozone> {

    private final Location mLocation;

    public GeozoneDistanceComparator(Location location) {
        mLocation = location;
    }

    @Override
    public int compare(Geozone lhs, Geozone rhs) {
        return Float.compare(distanceTo(lhs), distanceTo(rhs));
    }

    private float distanceTo(Geozone geozone) {
        // distanceBetween puts the distance in metres in the first element. It writes the bearings
        // only into a longer array, so one element is enough here.
        float[] results = new float[1];
        Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(),
                geozone.latitude(), geozone.longitude(), results);
        return results[0];
    }
}
