/*
 * Stand-in for Google Play services' LocationRequest (a device service that cannot run here):
 * keeps the interval and smallest displacement that the stand-in hands on to LocationManager.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_NO_POWER = 105;

    private long mInterval;
    private float mSmallestDisplacement;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /**
     * The passive provider takes no fastest interval, so it is not kept.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
        return this;
    }

    /**
     * Updates always come from the passive provider, so the priority is not kept.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public float getSmallestDisplacement() {
        return mSmallestDisplacement;
    }
}
