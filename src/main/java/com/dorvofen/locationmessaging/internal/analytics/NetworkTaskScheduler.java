package com.dorvofen.locationmessaging.internal.analytics;

/**
 * Schedules one-off tasks that need the network.
 */
public interface NetworkTaskScheduler {

    boolean isEventScheduled(String tag);

    /**
     * Schedules the service to run once between the two bounds, in seconds from now.
     */
    void scheduleTask(String tag, Class<?> service, long windowStartSeconds, long windowEndSeconds);
}
