/*
 * Forwards the significant location update broadcast to SignificantLocationUpdateIntentService
 * under a wake lock, reusing the received intent so that its action and extras reach the service.
 */
package com.dorvofen.locationmessaging.internal.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dorvofen.locationmessaging.internal.services.SignificantLocationUpdateIntentService;
import com.dorvofen.locationmessaging.log.Logging;

/**
 * This class receives the significant location update broadcast and hands it to {@link SignificantLocationUpdateIntentService}.
 */
public class SignificantLocationUpdateReceiver extends WakefulBroadcastReceiver {
    // ****************************************
    // Constants
    // ****************************************
    private static final String TAG = "SignificantLocationUpdateReceiver";

    // ****************************************
    // Public Methods
    // ****************************************

    @Override
    public void onReceive(Context context, Intent intent) {
        Logging.i(TAG, "Significant location update broadcast is received.", null);

        // The component is built from this context and the service class name, so the intent goes
        // only to that service in this app.
        ComponentName comp = new ComponentName(context, SignificantLocationUpdateIntentService.class.getName());

        // setComponent changes and returns the same intent, so the service receives the original
        // action and extras; startWakefulService holds a wake lock so the device stays awake while
        // the service starts.
        startWakefulService(context, intent.setComponent(comp));

        // The result code only matters to the sender when the broadcast was sent as an ordered
        // broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
