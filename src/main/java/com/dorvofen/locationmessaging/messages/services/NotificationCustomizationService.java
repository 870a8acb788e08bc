package com.dorvofen.locationmessaging.messages.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

/**
 * Override this service to provide customization for your notification.
 * <p/>
 * Make sure you declare this service in your manifest
 */
public abstract class NotificationCustomizationService extends Service {
    /**
     * Created once per service instance; every onBind call returns this same binder.
     */
    private final IBinder mBinder = new Binder();

    /**
     * This method will be called for you to customize the passed in notification.
     *
     * @param builtNotification Notification builder to edit.
     */
    public abstract void editNotification(NotificationCompat.Builder builtNotification);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Hands bound clients this service instance itself, so they can call editNotification on it
     * directly rather than through messages.
     */
    public class Binder extends android.os.Binder {
        public NotificationCustomizationService getService() {
            return NotificationCustomizationService.this;
        }
    }
}
