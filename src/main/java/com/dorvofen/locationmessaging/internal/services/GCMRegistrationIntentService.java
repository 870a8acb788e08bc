/*
 * Fetches a GCM registration token for the configured sender on the IntentService worker thread
 * and stores it in the SDK preferences. When the token is non-empty, it is sent to the backend as
 * a device registration event. On success, the token and the server's EventPayload go to the
 * location manager through onDeviceRegistrationComplete. On failure, only an error is logged and
 * no retry is made here.
 */
package com.dorvofen.locationmessaging.internal.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.dorvofen.locationmessaging.Callback;
import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.R;
import com.dorvofen.locationmessaging.internal.network.model.EventPayload;
import com.dorvofen.locationmessaging.log.Logging;

/**
 * This IntentService is responsible for fetching a Google Cloud Messaging token for this device.
 */
public class GCMRegistrationIntentService extends IntentService {
    // ****************************************
    // Constants
    // ****************************************
    private static final String TAG = "GCMRegistrationIntentService";

    /**
     * Preference key for the latest token; it is written on every run with whatever getToken
     * returned.
     */
    private static final String PREF_REG_TOKEN = "lm_gcm_registration_token";

    // ****************************************
    // Constructors
    // ****************************************
    public GCMRegistrationIntentService() {
        super(TAG);
    }

    // ****************************************
    // Public Methods
    // ****************************************
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken makes a blocking network call and may throw IOException, so it runs here on
            // the worker thread, not on the main thread; a failure skips both the save and the
            // registration.
            final String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM",
                    null);

            // Save the GCM reg token to our shared preferences
            LocationMessaging.preferences().edit()
                    .putString(PREF_REG_TOKEN, token)
                    .commit();
            // commit above writes the preference synchronously, so the token is stored before the
            // registration request is made.
            Logging.v(TAG, "GCM Registration Token received.", null);

            // If we received a token, then send registration info to the Location Messaging service
            if (token != null && !token.isEmpty()) {
                // The token is final so the anonymous callback can capture it and pass it on with
                // the server payload.
                LocationMessaging.networkManager().sendDeviceRegistrationEvent(token, new Callback<EventPayload>() {
                    @Override
                    public void onSuccess(EventPayload data) {
                        Logging.i(TAG, "Succeed to send device registration.", null);
                        LocationMessaging.locationManager().onDeviceRegistrationComplete(token, data);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        Logging.e(TAG, "Failed to send device registration. Messaging functionality will not be available " +
                                "until app restart and successful device registration", e);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception from InstanceID, the preferences or starting the request is logged,
            // and the intent ends without a retry.
            Logging.e(TAG, "Failed to complete token registration.", e);
        }
    }
}
