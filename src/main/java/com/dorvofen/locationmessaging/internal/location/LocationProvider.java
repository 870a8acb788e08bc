package com.dorvofen.locationmessaging.internal.location;

import android.location.Location;
import android.support.annotation.NonNull;

/**
 * Source of the device's last known location.
 */
public interface LocationProvider {

    /**
     * Never null: without any fix, an empty Location at 0,0 with time 0.
     */
    @NonNull
    Location getLastKnownLocation();
}
