/*
 * Stand-in for Google Play services' GcmNetworkManager (a device service that cannot run here):
 * keeps the tasks it is given and never runs them. One per process.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GcmNetworkManager {

    private static GcmNetworkManager sInstance;

    private final List<Task> mTasks = new ArrayList<>();

    private GcmNetworkManager() {
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmNetworkManager();
        }
        return sInstance;
    }

    /**
     * With update-current set, a task with the same tag replaces the earlier one.
     */
    public synchronized void schedule(Task task) {
        if (task.isUpdateCurrent()) {
            Iterator<Task> it = mTasks.iterator();
            while (it.hasNext()) {
                if (it.next().getTag().equals(task.getTag())) {
                    it.remove();
                }
            }
        }
        mTasks.add(task);
    }

    /**
     * For tests: the tasks held, in the order they were scheduled.
     */
    public synchronized List<Task> getScheduledTasks() {
        return new ArrayList<>(mTasks);
    }
}
