/*
 * Stand-in for Google Play services' GCM network Task (a device service that cannot run here):
 * a task known by its tag.
 */
package com.google.android.gms.gcm;

public abstract class Task {

    private final String mTag;
    private final boolean mUpdateCurrent;

    Task(String tag, boolean updateCurrent) {
        mTag = tag;
        mUpdateCurrent = updateCurrent;
    }

    public String getTag() {
        return mTag;
    }

    boolean isUpdateCurrent() {
        return mUpdateCurrent;
    }
}
