/*
 * Schedules one-off GCM Network Manager tasks and checks shared preferences for a prefixed key
 * that marks a tag as scheduled.
 */
package com.dorvofen.locationmessaging.internal.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;

public class AndroidNetworkTaskScheduler implements NetworkTaskScheduler {


    private final GcmNetworkManager mGcmNetworkManager;
    private final SharedPreferences mPreferences;

    public static final String TASK_PREFIX = "task_";

    public AndroidNetworkTaskScheduler(Context context, SharedPreferences sharedPreferences) {
        mGcmNetworkManager = GcmNetworkManager.getInstance(context);
        mPreferences = sharedPreferences;
    }

    @Override
    public boolean isEventScheduled(String tag) {
        // Tag "upload" looks up the key "task_upload". The key is only read in this class.
        return mPreferences.contains(TASK_PREFIX + tag);
    }

    @Override
    public void scheduleTask(String tag, Class<?> service, long windowStartSeconds,
            long windowEndSeconds) {
        // The window bounds are in seconds, and setUpdateCurrent(true) replaces any pending task
        // that has the same tag instead of adding a second one.
        OneoffTask task = new OneoffTask.Builder().setTag(tag)
                .setService(service)
                .setExecutionWindow(windowStartSeconds, windowEndSeconds)
                .setRequiredNetwork(1)
                .setUpdateCurrent(true)
                .build();

        mGcmNetworkManager.schedule(task);
    }
}
