/*
 * Turns a Message into a system Notification, optionally edited by a customization service the app
 * provides. The constructor finds the first service in the app's manifest whose class extends
 * NotificationCustomizationService and binds to it. Once the connection delivers that service's
 * Binder, createNotification passes every builder to it before building. Binding is asynchronous,
 * so notifications built before onServiceConnected arrives are not customized. unbind releases the
 * binding and forgets the service.
 */
package com.dorvofen.locationmessaging.internal.messaging;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dorvofen.locationmessaging.entities.Message;
import com.dorvofen.locationmessaging.log.Logging;
import com.dorvofen.locationmessaging.messages.services.NotificationCustomizationService;

/**
 * Builds the notification of a message. When the app declares a subclass of
 * NotificationCustomizationService, the helper binds to it and lets it edit each notification
 * before it is built.
 */
public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * Set by the connection callbacks; null until connected, and again after a disconnect or after
     * unbind.
     */
    private NotificationCustomizationService mCustomizationService;

    /**
     * Whether bindService succeeded, so that unbind calls unbindService only for a live binding
     * and only once.
     */
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of any other type leaves the service unset, so notifications stay unedited.
            if (service instanceof NotificationCustomizationService.Binder) {
                mCustomizationService = ((NotificationCustomizationService.Binder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mCustomizationService = null;
        }
    };

    public NotificationHelper(Context context) {
        ComponentName customizationService = findCustomizationService(context);
        if (customizationService != null) {
            mBound = context.bindService(new Intent().setComponent(customizationService),
                    mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The notification shows the message's notification title and text, and opens the given
     * intent when tapped.
     */
    public Notification createNotification(Context context, Message message, Intent intent) {
        // The request code is the campaign id modulo Integer.MAX_VALUE, so FLAG_UPDATE_CURRENT
        // refreshes only the PendingIntent that has the same code. For example, campaign 900 uses
        // code 900, and 2147483648 becomes 1.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                (int) (message.campaignId() % Integer.MAX_VALUE), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The app's own icon, or a system one when the app has none.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(message.notificationTitle())
                .setContentText(message.notificationMessage())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Runs after every default has been set, so the app's edits to the builder take
        // precedence.
        if (mCustomizationService != null) {
            mCustomizationService.editNotification(builder);
        }
        return builder.build();
    }

    public void unbind(Context context) {
        if (mBound) {
            context.unbindService(mConnection);
            mBound = false;
            mCustomizationService = null;
        }
    }

    /**
     * Returns the first service of the app's manifest that extends NotificationCustomizationService,
     * or null.
     */
    private static ComponentName findCustomizationService(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return null;
            }
            for (ServiceInfo service : info.services) {
                try {
                    // Each declared service class is loaded to test its type; a class that cannot
                    // be found is logged and skipped, and the search goes on.
                    Class<?> serviceClass = context.getClassLoader().loadClass(service.name);
                    if (NotificationCustomizationService.class.isAssignableFrom(serviceClass)) {
                        return new ComponentName(service.packageName, service.name);
                    }
                } catch (ClassNotFoundException e) {
                    Logging.w(TAG, "Declared service not found: " + service.name, e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logging.e(TAG, "Failed to read the app's services.", e);
        }
        return null;
    }
}
