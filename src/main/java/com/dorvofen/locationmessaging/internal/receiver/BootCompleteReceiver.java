package com.dorvofen.locationmessaging.internal.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dorvofen.locationmessaging.internal.services.SignificantLocationUpdateIntentService;
import com.dorvofen.locationmessaging.log.Logging;

/**
 * This class receives the BOOT_COMPLETE broadcast that allows an application to receive notification when the device finished reboot.
 * ACTION_BOOT_COMPLETED broadcast will be received by all apps with the RECEIVE_BOOT_COMPLETED permission.
 */
public class BootCompleteReceiver extends WakefulBroadcastReceiver {
    // ****************************************
    // Constants
    // ****************************************
    private static final String TAG = "BootCompleteReceiver";

    // ****************************************
    // Public Methods
    // ****************************************

    @Override
    public void onReceive(Context context, Intent intent) {
        Logging.i(TAG, "Boot complete broadcast is received.", null);

        ComponentName comp = new ComponentName(context, SignificantLocationUpdateIntentService.class.getName());

        // The received intent is retargeted at the service, so its action and extras carry over.
        // startWakefulService holds a wake lock that stays held until completeWakefulIntent is
        // called for this intent, which keeps the device awake until the service runs.
        startWakefulService(context, intent.setComponent(comp));

        setResultCode(Activity.RESULT_OK);
    }
}
