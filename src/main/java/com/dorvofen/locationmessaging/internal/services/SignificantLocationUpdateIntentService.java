package com.dorvofen.locationmessaging.internal.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.log.Logging;

/**
 * Handles the intents that SignificantLocationUpdateReceiver and BootCompleteReceiver hand on, and
 * releases their wake lock when done.
 */
public class SignificantLocationUpdateIntentService extends IntentService {
    private static final String TAG = "SignificantLocationUpdateIntentService";

    public SignificantLocationUpdateIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A location update carries its fix under KEY_LOCATION_CHANGED. A boot intent carries
            // none, and a null location is ignored by the location manager.
            Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
            LocationMessaging.locationManager().onSignificantLocationUpdated(this, location);
        } catch (Exception e) {
            Logging.e(TAG, "Failed to handle significant location update.", e);
        } finally {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
