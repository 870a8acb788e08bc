/*
 * Stand-in for Google Play services' Geofence (a device service that cannot run here): a circular
 * region known by its request id.
 */
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private int mTransitionTypes;
        private long mExpirationDuration;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Builder setExpirationDuration(long expirationDuration) {
            mExpirationDuration = expirationDuration;
            return this;
        }

        /**
         * This build checks nothing and accepts any unset field, unlike Play services, whose build
         * throws IllegalArgumentException when the request id, region, transition types or
         * expiration are not set; GeofencingEvent.fromIntent relies on this by setting only a
         * request id.
         */
        public Geofence build() {
            final String requestId = mRequestId;
            final String text = "Geofence[" + requestId + " " + mLatitude + "," + mLongitude
                    + " r=" + mRadius + " transitions=" + mTransitionTypes
                    + " expires=" + mExpirationDuration + "]";
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return requestId;
                }

                @Override
                public String toString() {
                    return text;
                }
            };
        }
    }
}
