/*
 * Drives the SDK end to end inside one Robolectric test. It first sets the server address
 * property, the device's ANDROID_ID and its last GPS fix, and builds the SDK. It then feeds the
 * SDK a geofence entry intent and a push bundle, as Play services would deliver them. After each
 * step runUntil pumps the main looper and runs every service the app has started, until a
 * condition holds, since under Robolectric startService only records the intent. await turns the
 * SDK's callback-style calls into plain return values by the same pumping. At the end it prints
 * the zones, inbox, notifications and PwCoreSession log lines, then stops the server.
 */
package com.dorvofen.locationmessaging.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.locationmessaging.Callback;
import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.R;
import com.dorvofen.locationmessaging.entities.Geozone;
import com.dorvofen.locationmessaging.entities.Message;
import com.dorvofen.locationmessaging.internal.network.NetworkManagerImpl;
import com.dorvofen.locationmessaging.internal.services.GCMMessageListenerIntentService;
import com.dorvofen.locationmessaging.internal.services.GeofenceTransitionsIntentService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the SDK as an app would, under Robolectric as the Android host, against the backend
 * stand-in: monitoring starts at Lisbon's Central Square, the device enters zone 101, a push
 * message arrives, and the result is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationMessagingExample {

    /**
     * The Robolectric application that every step shares: services start on it, its content
     * resolver holds the ANDROID_ID and its LocationManager shadow holds the fix.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // The backend stand-in with its sample data, and the server setting pointing at it.
        BackendServer server = new BackendServer("stubs/backend/sample-data.json");
        // Set before the SDK is built; NetworkManagerImpl reads this property at each request, so
        // a request made without it ends in onFailed with an IllegalStateException.
        System.setProperty(NetworkManagerImpl.SERVER_URL_PROPERTY, server.url());

        // The device: its ANDROID_ID and a location fix at Central Square (zone 101).
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // The same Location object serves twice: as the GPS provider's last known location, and
        // later as the geofence event's triggering location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.7075);
        here.setLongitude(-9.1364);
        here.setTime(System.currentTimeMillis());
        shadowOf(mApp.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // The app: start the core session and the SDK. Play services connect, push registration
        // and monitoring then run by themselves.
        PwCoreSession.start(PwCoreSession.Environment.STAGING);
        // The built object is not kept; every later step reaches the SDK through
        // LocationMessaging's static accessors.
        new LocationMessaging.Builder(mApp)
                .environment(PwCoreSession.Environment.STAGING)
                .appId(42)
                .build();
        // Waits until the SDK's preferences record that monitoring runs. If that never happens
        // within runUntil's rounds, runUntil just returns and the test carries on regardless.
        runUntil(() -> LocationMessaging.preferences().getBoolean("lm_location_service_running", false));

        // The device enters zone 101: Play services deliver the transition.
        Intent entry = new Intent(mApp, GeofenceTransitionsIntentService.class)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(Collections.singletonList("101")))
                .putExtra(GeofencingEvent.EXTRA_LOCATION, here);
        // Under Robolectric this only records the intent; runUntil below picks it up and runs the
        // service.
        mApp.startService(entry);
        // Done as soon as the zone entry has produced at least one notification.
        runUntil(() -> mApp.getSystemService(NotificationManager.class).getActiveNotifications().length > 0);

        // A push message arrives from the app's sender.
        Bundle push = new Bundle();
        // The app's own sender id from the resources, so the push reads as coming from the app's
        // sender.
        push.putString("from", mApp.getString(R.string.gcm_defaultSenderId));
        push.putString("callbackData", "{\"campaignId\":\"900\"}");
        push.putString("notification.title", "Hello");
        push.putString("notification.message", "A message pushed to this device");
        mApp.startService(new Intent(mApp, GCMMessageListenerIntentService.class).putExtras(push));
        // The count has to pass the one notification left by the zone entry, so this waits for the
        // push's own notification.
        runUntil(() -> mApp.getSystemService(NotificationManager.class).getActiveNotifications().length > 1);

        System.out.println("Geozones, nearest first:");
        // A failed callback throws IllegalStateException out of the looper run inside await, which
        // ends the test here.
        for (Geozone zone : await(LocationMessaging.locationManager()::getAvailableGeozones)) {
            System.out.println("  " + zone.id() + " " + zone.name() + (zone.isMonitored() ? ", monitored" : "")
                    + (zone.isInside() ? ", inside" : ""));
        }
        System.out.println("Inbox:");
        for (Message message : await(LocationMessaging.messageManager()::getMessages)) {
            System.out.println("  " + message.campaignId() + " " + message.campaignType() + ": "
                    + message.notificationTitle() + " - " + message.notificationMessage());
        }
        System.out.println("Notifications:");
        for (Notification notification : shadowOf(mApp.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("  " + notification.extras.getString(Notification.EXTRA_TITLE) + " - "
                    + notification.extras.getString(Notification.EXTRA_TEXT));
        }
        System.out.println("Analytics extras sent:");
        // Lines PwCoreSession logged under its own tag, read back from the log that Robolectric
        // captures.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PwCoreSession")) {
            System.out.println("  " + item.msg);
        }
        server.stop();
    }

    /**
     * Android's part: runs the main looper and the services the SDK starts, until done.
     */
    @SuppressWarnings("unchecked")
    private void runUntil(BooleanSupplier done) throws Exception {
        // done is checked before each round, so a condition that is already true costs no round.
        // There are at most 1000 rounds, each idling the main looper, draining started services
        // and sleeping 10 ms, which is roughly ten seconds plus the work itself. Running out of
        // rounds returns quietly, without an error.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Runs what is queued for the main thread, such as callbacks posted from worker
            // threads; these may start further services.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Keeps draining until no started service is left, including services started by the
            // ones run in this loop.
            while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
                Class<?> service = Class.forName(intent.getComponent().getClassName());
                // An IntentService subclass runs its onHandleIntent synchronously here through
                // handleIntent.
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService((Class<IntentService>) service, intent).create().handleIntent();
                } else if (service == GCMMessageListenerIntentService.class) {
                    Robolectric.buildService(GCMMessageListenerIntentService.class, intent).create().startCommand(0, 1);
                }
            }
            // Gives AsyncTask worker threads time to finish, so that their results are queued for
            // the next idle.
            Thread.sleep(10);
        }
    }

    /**
     * Runs the call with a callback that stores its result, then pumps until a result arrives and
     * returns it; the result may itself be null. If nothing arrives, runUntil gives up and
     * answer.get(0) throws IndexOutOfBoundsException.
     */
    private <T> T await(java.util.function.Consumer<Callback<T>> call) throws Exception {
        List<T> answer = new ArrayList<>();
        call.accept(new Callback<T>() {
            @Override
            public void onSuccess(T data) {
                answer.add(data);
            }

            @Override
            public void onFailed(Throwable e) {
                // Thrown on the thread that runs the callback, normally the main looper inside
                // runUntil, so the test fails there.
                throw new IllegalStateException(e);
            }
        });
        runUntil(() -> !answer.isEmpty());
        return answer.get(0);
    }
}
