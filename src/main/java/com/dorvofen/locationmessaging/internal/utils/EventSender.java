package com.dorvofen.locationmessaging.internal.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.dorvofen.locationmessaging.location.LocationListener;
import com.dorvofen.locationmessaging.location.LocationManager;
import com.dorvofen.locationmessaging.log.Logging;
import com.dorvofen.locationmessaging.messages.MessageListener;

import java.util.List;

/**
 * This class is used to notify listeners and send out service intent events
 */
public final class EventSender {
    /**
     * Log Tag
     */
    public static final String TAG = EventSender.class.getSimpleName();

    /**
     * Message broadcasts carry the message id under this key, and geozone broadcasts use
     * GEOZONE_ID_EXTRA_KEY instead. Receiving services must read these exact keys.
     */
    private static final String MESSAGE_ID_EXTRA_KEY = "campaignId";
    private static final String GEOZONE_ID_EXTRA_KEY = "zoneId";

    private EventSender() {
    }

    /**
     * Alert the {@link com.dorvofen.locationmessaging.location.LocationListener}
     * and the package's services handling the action
     * that we just entered a geozone
     *
     * @param context application context
     * @param listeners list of listeners to notify
     * @param id geozone id. Must not be null or negative
     */
    public static void broadcastGeozoneEntry(@NonNull Context context, @NonNull List<LocationListener> listeners, @NonNull Long id) {
        // All three arguments are checked before any listener or service is touched.
        Preconditions.checkNotNull(context, "context == null");
        Preconditions.checkNotNull(listeners, "listeners == null");
        Preconditions.checkNotNull(id, "id == null");

        // A negative id is only logged. No listener is called and no intent is sent, so the caller
        // gets no sign that the event was dropped.
        if (id < 0) {
            Logging.w(TAG, "id < 0", null);
            return;
        }

        // Listeners run synchronously on the calling thread before any service is started. If one
        // throws, the remaining listeners and the service intent are skipped.
        for (LocationListener listener : listeners) {
            listener.onZoneEntered(id);
        }

        Intent intent = new Intent(LocationManager.ACTION_GEOZONE_ENTRY);
        // Resolution is limited to this app's own package, so services in other apps never receive
        // the event.
        intent.setPackage(context.getPackageName());
        // The id goes under "zoneId". An id of 0 passes the check above and is sent like any
        // other.
        intent.putExtra(GEOZONE_ID_EXTRA_KEY, id);

        // Every matching service is started. If none is declared, the listeners above are the only
        // notification.
        startService(context, intent);
    }

    /**
     * Alert the {@link com.dorvofen.locationmessaging.location.LocationListener}
     * and the package's services handling the action
     * that we just exited a geozone
     *
     * @param context application context
     * @param listeners list of listeners to notify
     * @param id geozone id. Must not be null or negative
     */
    public static void broadcastGeozoneExit(@NonNull Context context, @NonNull List<LocationListener> listeners, Long id) {
        // id has no @NonNull here, unlike the other methods, but it is still checked for null.
        Preconditions.checkNotNull(context, "context == null");
        Preconditions.checkNotNull(listeners, "listeners == null");
        Preconditions.checkNotNull(id, "id == null");

        if (id < 0) {
            Logging.w(TAG, "id < 0", null);
            return;
        }

        for (LocationListener listener : listeners) {
            listener.onZoneExited(id);
        }

        // Exit uses the same id key as entry, so one service can handle both actions by reading
        // "zoneId".
        Intent intent = new Intent(LocationManager.ACTION_GEOZONE_EXIT);
        intent.setPackage(context.getPackageName());
        intent.putExtra(GEOZONE_ID_EXTRA_KEY, id);

        startService(context, intent);
    }

    /**
     * Alert the {@link com.dorvofen.locationmessaging.location.LocationListener}
     * and the package's services handling the action
     * that we successfully checked in or if checking in failed.
     *
     * @param context application context
     * @param listeners list of listeners to notify
     * @param id geozone id. Must not be null or negative
     * @param checkInResult boolean noting whether it was a success or failure.
     */
    public static void broadcastGeozoneCheckInResult(@NonNull Context context, @NonNull List<LocationListener> listeners, Long id, boolean checkInResult) {
        Preconditions.checkNotNull(context, "context == null");
        Preconditions.checkNotNull(listeners, "listeners == null");
        Preconditions.checkNotNull(id, "id == null");

        if (id < 0) {
            Logging.w(TAG, "id < 0", null);
            return;
        }

        for (LocationListener listener : listeners) {
            // The same boolean picks both the listener callback and the intent action below.
            // Listeners and services therefore always agree on success or failure.
            if (checkInResult) {
                listener.onZoneCheckIn(id);
            } else {
                listener.onZoneCheckInFailure(id);
            }
        }

        Intent intent = new Intent(checkInResult ? LocationManager.ACTION_GEOZONE_CHECK_IN
                : LocationManager.ACTION_GEOZONE_CHECK_IN_FAILURE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(GEOZONE_ID_EXTRA_KEY, id);

        startService(context, intent);
    }

    /**
     * Alert the {@link com.dorvofen.locationmessaging.location.LocationListener}
     * and the package's services handling the action
     * that a new geozone was added
     *
     * @param context application context
     * @param listeners list of listeners to notify
     * @param id geozone id. Must not be null or negative
     */
    public static void broadcastGeozoneAdd(@NonNull Context context, @NonNull List<LocationListener> listeners, @NonNull Long id) {
        Preconditions.checkNotNull(context, "context == null");
        Preconditions.checkNotNull(listeners, "listeners == null");
        Preconditions.checkNotNull(id, "id == null");

        if (id < 0) {
            Logging.w(TAG, "id < 0", null);
            return;
        }

        for (LocationListener listener : listeners) {
            listener.onZoneAdded(id);
        }

        Intent intent = new Intent(LocationManager.ACTION_GEOZONE_ADDED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(GEOZONE_ID_EXTRA_KEY, id);

        startService(context, intent);
    }


    /**
     * Alert the {@link com.dorvofen.locationmessaging.location.LocationListener}
     * and the package's services handling the action
     * that a geozone was updated
     *
     * @param context application context
     * @param listeners list of listeners to notify
     * @param id geozone id. Must not be null or negative
     */
    public static void broadcastGeozoneUpdate(@NonNull Context context, @NonNull List<LocationListener> listeners, @NonNull Long id) {
        Preconditions.checkNotNull(context, "context == null");
        Preconditions.checkNotNull(listeners, "listeners == null");
        Preconditions.checkNotNull(id, "id == null");

        if (id < 0) {
            Logging.w(TAG, "id < 0", null);
            return;
        }

        for (LocationListener listener : listeners) {
            listener.onZoneUpdated(id);
        }

        Intent intent = new Intent(LocationManager.ACTION_GEOZONE_UPDATED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(GEOZONE_ID_EXTRA_KEY, id);

        startService(context, intent);
    }

    /**
     * Alert the {@link com.dorvofen.locationmessaging.location.LocationListener}
     * and the package's services handling the action
     * that a geozone was deleted
     *
     * @param context application context
     * @param listeners list of listeners to notify
     * @param id Geozone id. Must not be null or negative
     */
    public static void broadcastGeozoneDelete(@NonNull Context context, @NonNull List<LocationListener> listeners, @NonNull Long id) {
        Preconditions.checkNotNull(context, "context == null");
        Preconditions.checkNotNull(listeners, "listeners == null");
        Preconditions.checkNotNull(id, "id == null");

        if (id < 0) {
            Logging.w(TAG, "id < 0", null);
            return;
        }

        for (LocationListener listener : listeners) {
            listener.onZoneRemoved(id);
        }

        Intent intent = new Intent(LocationManager.ACTION_GEOZONE_DELETED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(GEOZONE_ID_EXTRA_KEY, id);

        startService(context, intent);
    }

    /**
     * Alert the {@link com.dorvofen.locationmessaging.messages.MessageListener}
     * and the package's services handling the action
     * that a message was created
     *
     * @param context application context
     * @param listeners list of listeners to notify
     * @param id message id. Must not be null or negative
     */
    public static void broadcastMessageAdd(@NonNull Context context, @NonNull List<MessageListener> listeners, @NonNull Long id) {
        Preconditions.checkNotNull(context, "context == null");
        Preconditions.checkNotNull(listeners, "listeners == null");
        Preconditions.checkNotNull(id, "id == null");

        if (id < 0) {
            Logging.w(TAG, "id < 0", null);
            return;
        }

        for (MessageListener listener : listeners) {
            listener.onMessageAdded(id);
        }

        // Message actions are literal strings rather than LocationManager constants. A receiving
        // service's intent filter must match them exactly, for example
        // "com.dorvofen.locationmessaging.MESSAGE_ADDED".
        Intent intent = new Intent("com.dorvofen.locationmessaging.MESSAGE_ADDED");
        intent.setPackage(context.getPackageName());
        // Message events use the "campaignId" key, not "zoneId".
        intent.putExtra(MESSAGE_ID_EXTRA_KEY, id);

        startService(context, intent);
    }

    /**
     * Alert the {@link com.dorvofen.locationmessaging.messages.MessageListener}
     * and the package's services handling the action
     * that a message was updated
     *
     * @param context application context
     * @param listeners list of listeners to notify
     * @param id  message id. Must not be null or negative
     */
    public static void broadcastMessageUpdate(@NonNull Context context, @NonNull List<MessageListener> listeners, @NonNull Long id) {
        Preconditions.checkNotNull(context, "context == null");
        Preconditions.checkNotNull(listeners, "listeners == null");
        Preconditions.checkNotNull(id, "id == null");

        if (id < 0) {
            Logging.w(TAG, "id < 0", null);
            return;
        }

        for (MessageListener listener : listeners) {
            listener.onMessageUpdated(id);
        }

        Intent intent = new Intent("com.dorvofen.locationmessaging.MESSAGE_UPDATED");
        intent.setPackage(context.getPackageName());
        intent.putExtra(MESSAGE_ID_EXTRA_KEY, id);

        startService(context, intent);
    }

    /**
     * Alert the {@link com.dorvofen.locationmessaging.messages.MessageListener}
     * and the package's services handling the action
     * that a message was deleted
     *
     * @param context application context
     * @param listeners list of listeners to notify
     * @param id message id. Must not be null or negative
     */
    public static void broadcastMessageDelete(@NonNull Context context, @NonNull List<MessageListener> listeners, @NonNull Long id) {
        Preconditions.checkNotNull(context, "context == null");
        Preconditions.checkNotNull(listeners, "listeners == null");
        Preconditions.checkNotNull(id, "id == null");

        if (id < 0) {
            Logging.w(TAG, "id < 0", null);
            return;
        }

        for (MessageListener listener : listeners) {
            listener.onMessageRemoved(id);
        }

        // Deletion is sent as MESSAGE_REMOVED, which matches the listener's onMessageRemoved.
        Intent intent = new Intent("com.dorvofen.locationmessaging.MESSAGE_REMOVED");
        intent.setPackage(context.getPackageName());
        intent.putExtra(MESSAGE_ID_EXTRA_KEY, id);

        startService(context, intent);
    }

    /**
     * Helper method that starts every service able to handle the intent
     * @param context application's context
     * @param intent intent to send out
     */
    private static void startService(Context context, Intent intent) {
        // startService is called once per resolved service, and each service gets its own copy of
        // the intent with the same extras. An empty list means nothing is started and nothing is
        // reported.
        List<Intent> explicitIntents = ServiceUtils.convertImplicitIntentToExplicitIntent(context, intent);
        for (Intent explicitIntent : explicitIntents) {
            context.startService(explicitIntent);
        }
    }
}
