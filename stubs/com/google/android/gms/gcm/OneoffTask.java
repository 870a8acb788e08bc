/*
 * Stand-in for Google Play services' GCM OneoffTask (a device service that cannot run here):
 * nothing runs the task here, so only its tag and update-current flag are kept.
 */
package com.google.android.gms.gcm;

public class OneoffTask extends Task {

    private OneoffTask(String tag, boolean updateCurrent) {
        super(tag, updateCurrent);
    }

    public static class Builder {
        private String mTag;
        private boolean mUpdateCurrent;

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setService(Class<?> service) {
            return this;
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            mUpdateCurrent = updateCurrent;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(mTag, mUpdateCurrent);
        }
    }
}
