package com.dorvofen.locationmessaging.internal.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.dorvofen.locationmessaging.log.Logging;

/**
 * Receives InstanceID token-refresh callbacks from Google Play services.
 */
public class GCMInstanceIDListenerIntentService extends InstanceIDListenerService {
    // ****************************************
    // Constants
    // ****************************************
    private static final String TAG = "GCMInstanceIDListenerIntentService";

    // ****************************************
    // Public Methods
    // ****************************************

    /**
     * Called if InstanceID token is updated. Starts {@link GCMRegistrationIntentService}
     * to retrieve the new token.
     */
    @Override
    public void onTokenRefresh() {
        Logging.i(TAG, "GCM token is changed, retrieving it now.", null);
        // Refresh GCM registration token associated with this instance
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        // The new token is fetched in GCMRegistrationIntentService on its worker thread, because
        // getToken blocks.
        startService(intent);
    }
}
