package com.dorvofen.locationmessaging.location.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorvofen.locationmessaging.Callback;
import com.dorvofen.locationmessaging.entities.Geozone;
import com.dorvofen.locationmessaging.internal.analytics.AnalyticsManager;
import com.dorvofen.locationmessaging.internal.constants.ConfigurableConstants;
import com.dorvofen.locationmessaging.internal.network.NetworkManager;
import com.dorvofen.locationmessaging.internal.network.model.EventPayload;
import com.dorvofen.locationmessaging.internal.preferences.SecurePreferences;
import com.dorvofen.locationmessaging.internal.receiver.SignificantLocationUpdateReceiver;
import com.dorvofen.locationmessaging.internal.services.GCMRegistrationIntentService;
import com.dorvofen.locationmessaging.internal.services.GeofenceTransitionsIntentService;
import com.dorvofen.locationmessaging.internal.utils.EventSender;
import com.dorvofen.locationmessaging.internal.utils.Preconditions;
import com.dorvofen.locationmessaging.location.internal.database.LocationDatabaseHelper;
import com.dorvofen.locationmessaging.log.Logging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Location based service which continuously monitors user's location in background. When user is
 * in a region of a geozone, a notification will be broadcast to the app to deliver location based
 * contents.
 */
public class LocationBasedService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, Handler.Callback {

    private static final String TAG = "LocationBasedService";

    /**
     * Request code of the background location update broadcast.
     */
    public static final int BACKGROUND_LOCATION_UPDATE_BROADCAST_REQUEST_CODE = 67899;

    /**
     * Minimum update interval, 2 minutes.
     */
    public static final long BACKGROUND_LOCATION_UPDATE_FASTEST_INTERVAL = 2 * 60 * 1000L;

    /**
     * Minimum move displacement, 1 kilometer.
     */
    private static final int BACKGROUND_LOCATION_UPDATE_MINIMUM_DISPLACEMENT = 1000;

    public static final int BACKGROUND_LOCATION_UPDATE_INTERVAL_FACTOR = 20;

    /**
     * Average walking speed in meters per second
     */
    public static final float AVERAGE_WALKING_SPEED = 0.83f;

    /**
     * Key in SharedPreferences storing GCM Registration Token
     */
    static final String PREF_REG_TOKEN = "lm_gcm_registration_token";

    /**
     * Key in SharedPreferences storing flag indicating location based service enabled
     */
    static final String PREF_LOCATION_SERVICE_ENABLED = "lm_location_service_enabled";

    /**
     * Key in SharedPreferences storing flag indicating location based service is running
     */
    static final String PREF_LOCATION_SERVICE_RUNNING = "lm_location_service_running";

    /**
     * Key in SharedPreferences storing previous time of downloading geozones.
     */
    static final String PREF_PREV_DOWNLOAD_TIME = "lm_location_prev_download_time";

    /**
     * Key in SharedPreferences storing latitude where previous sync occurred
     */
    static final String PREF_PREV_DOWNLOAD_LAT = "lm_location_prev_download_lat";

    /**
     * Key in SharedPreferences storing longitude where previous sync occurred
     */
    static final String PREF_PREV_DOWNLOAD_LON = "lm_location_prev_download_lon";

    private static final int MSG_START = 0;
    private static final int MSG_STOP = 1;

    private Context mContext;

    private GoogleApiClient mGoogleApiClient;

    private LocationDatabaseHelper mDatabaseHelper;

    private NetworkManager mNetworkManager;

    private AnalyticsManager mAnalyticsManager;

    private PendingIntent mSignificantLocationUpdateIntent;

    private PendingIntent mGeofencingIntent;

    private SecurePreferences mPreferences;

    private LocationRequest mSignificantLocationUpdateRequest;

    private boolean isGoogleApiConnected;

    private final Handler mHandler;

    /**
     * Every dependency is checked for null before anything starts. If Play Services is
     * unavailable, the constructor returns early and leaves the client, request and both
     * PendingIntents null. isGoogleApiConnected then stays false, so every guarded method below
     * does nothing.
     */
    public LocationBasedService(@NonNull Context context,
            @NonNull LocationDatabaseHelper databaseHelper,
            @NonNull NetworkManager networkManager,
            @NonNull AnalyticsManager analyticsManager,
            @NonNull SecurePreferences preferences) {
        isGoogleApiConnected = false;
        Preconditions.checkNotNull(context, "context == null");
        Preconditions.checkNotNull(databaseHelper, "databasehelper == null");
        Preconditions.checkNotNull(networkManager, "networkManager == null");
        Preconditions.checkNotNull(analyticsManager, "analyticsManager == null");
        Preconditions.checkNotNull(preferences, "preferences == null");
        mContext = context;
        mDatabaseHelper = databaseHelper;
        mNetworkManager = networkManager;
        mAnalyticsManager = analyticsManager;
        mPreferences = preferences;

        // Creates a handler thread to handle LBS operations.
        HandlerThread handlerThread = new HandlerThread(TAG, Thread.MAX_PRIORITY);
        handlerThread.start();

        mHandler = new Handler(handlerThread.getLooper(), this);

        if (!isGooglePlayServicesEnabled()) {
            isGoogleApiConnected = false;
            return;
        }

        mSignificantLocationUpdateRequest = new LocationRequest();

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code, so only
        // this instance delivers significant location updates.
        mSignificantLocationUpdateIntent = PendingIntent.getBroadcast(mContext,
                BACKGROUND_LOCATION_UPDATE_BROADCAST_REQUEST_CODE,
                new Intent(mContext, SignificantLocationUpdateReceiver.class),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // FLAG_UPDATE_CURRENT keeps one PendingIntent identity. Removing geofences by this intent
        // therefore covers both zone fences and the search-radius fence.
        mGeofencingIntent = PendingIntent.getService(mContext, 0,
                new Intent(context, GeofenceTransitionsIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            // Connecting is asynchronous. Until onConnected runs, start() records the service as
            // enabled but not running.
            mGoogleApiClient.connect();
        } catch (Exception e) {
            Logging.e(TAG, "Failed to create GoogleApiClient.", e);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logging.i(TAG, "GoogleClient connected.", null);
        isGoogleApiConnected = true;
        // With no stored token, registration is started instead of the service. A stored token is
        // reused, which starts or stops the service according to the saved enabled flag.
        if (!mPreferences.contains(PREF_REG_TOKEN)) {
            Intent intent = new Intent(mContext, GCMRegistrationIntentService.class);
            mContext.startService(intent);
        } else {
            String token = mPreferences.getString(PREF_REG_TOKEN, "");
            onDeviceRegistrationComplete(token);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (cause == CAUSE_NETWORK_LOST) {
            Logging.i(TAG, "GoogleClient suspended caused the network is lost", null);
        } else if (cause == CAUSE_SERVICE_DISCONNECTED) {
            Logging.i(TAG, "GoogleClient suspended caused service is disconnected", null);
        } else {
            Logging.i(TAG, "GoogleClient suspended for unknown reason", null);
        }
        // Clearing the flag turns every guarded operation into a no-op until the client connects
        // again.
        isGoogleApiConnected = false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logging.i(TAG, "GoogleClient connection failed.", null);
        isGoogleApiConnected = false;
    }

    @NonNull
    public Location getLastLocation() {
        // Without a connection this returns a placeholder Location with latitude, longitude and
        // time all 0. Callers never receive null.
        if (!isGoogleApiConnected) {
            return new Location("");
        }

        return LocationServiceHelper.getLastLocation(mGoogleApiClient);
    }

    /**
     * Starts location based service. Once started, the service will send proximity contents
     * based on user location no matter if it is foreground or background.
     */
    public void start() {
        // Only posts a message. The work happens in internalStart on the handler thread.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START));
    }

    /**
     * ENABLED is always written true. RUNNING becomes true only if the client was connected at
     * this moment. A later onConnected reaches start() again because ENABLED stays true.
     */
    private void internalStart() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_LOCATION_SERVICE_ENABLED, true);
        if (isGoogleApiConnected) {
            updateMonitoredZones(true);
            editor.putBoolean(PREF_LOCATION_SERVICE_RUNNING, true);
        } else {
            editor.putBoolean(PREF_LOCATION_SERVICE_RUNNING, false);
        }
        editor.apply();
    }

    /**
     * Stops location based service. Once stopped, the service will no longer send proximity
     * contents based on user location.
     */
    public void stop() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP));
    }

    /**
     * ENABLED is always written false. RUNNING is written false only when both removals were
     * issued without throwing; otherwise it is written true.
     */
    private void internalStop() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PREF_LOCATION_SERVICE_ENABLED, false);
        if (isGoogleApiConnected) {
            try {
                // No background location update anymore
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mGoogleApiClient, mSignificantLocationUpdateIntent);

                // Removing by PendingIntent drops every geofence registered with
                // mGeofencingIntent, including the search-radius fence.
                LocationServices.GeofencingApi.removeGeofences(
                        mGoogleApiClient, mGeofencingIntent);

                editor.putBoolean(PREF_LOCATION_SERVICE_RUNNING, false);
            } catch (Exception e) {
                editor.putBoolean(PREF_LOCATION_SERVICE_RUNNING, true);
                Logging.e(TAG, "Failed to stop location service.", e);
            }
        } else {
            editor.putBoolean(PREF_LOCATION_SERVICE_RUNNING, true);
        }
        editor.apply();
    }

    /**
     * ENABLED defaults to true, so a first run with no stored flag starts the service.
     */
    public void onDeviceRegistrationComplete(String token) {
        mPreferences.edit().putString(PREF_REG_TOKEN, token).apply();
        if (mPreferences.getBoolean(PREF_LOCATION_SERVICE_ENABLED, true)) {
            start();
        } else {
            stop();
        }
    }

    /**
     * Gets displacement limit that can trigger adjusting monitored zones.
     *
     * @return Minimum displacement that can trigger a sync
     */
    float getDisplacement(Location lastKnownLocation) {
        // This is half the monitoring radius. For example, a 4000 m radius gives 2000 m.
        return LocationServiceHelper.monitoringRadius(lastKnownLocation,
                mDatabaseHelper.getMonitoredGeofences()) / 2;
    }

    /**
     * Gets time interval that can trigger a sync. The interval is never less than
     * {@link #BACKGROUND_LOCATION_UPDATE_FASTEST_INTERVAL}.
     *
     * @return The minimum interval that can trigger a sync
     */
    long getInterval(Location lastKnownLocation) {
        // The helper's value is raised to at least two minutes. For example, 60000 ms becomes
        // 120000 ms.
        long interval = LocationServiceHelper.significantLocationUpdateInterval(lastKnownLocation,
                mDatabaseHelper.getMonitoredGeofences());
        return Math.max(interval, BACKGROUND_LOCATION_UPDATE_FASTEST_INTERVAL);
    }

    /**
     * Checks run in this order: distance, then age, then accuracy. Crossing the distance limit
     * returns true before time or accuracy are looked at.
     */
    boolean shouldUpdateGeozones(Location lastKnownLocation, Location currentLocation) {
        float displacementLimit = getDisplacement(lastKnownLocation);
        // Has the user moved far enough?
        if (lastKnownLocation.distanceTo(currentLocation) >= displacementLimit) {
            return true;
        }

        long interval = getInterval(lastKnownLocation);

        long timeDelta = currentLocation.getTime() - lastKnownLocation.getTime();
        // Any positive time difference counts here; there is no threshold.
        boolean isSignificantlyNewer = timeDelta > 0;

        // If it's been more than interval time then use the new location
        // because the user has likely moved
        if (timeDelta > interval) {
            return true;
            // If the new location is older by more than the interval, it must be worse
        } else if (timeDelta < -interval) {
            return false;
        }

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(lastKnownLocation.getProvider(),
                currentLocation.getProvider());
        // Accuracy is a radius in meters, so larger means worse. The int cast truncates, so a
        // difference of 0.7 m counts as equal.
        int accuracyDelta = (int) (currentLocation.getAccuracy() - lastKnownLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // The new fix is more than 200 m worse than the last known one.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Determine location quality using a combination of timeliness and accuracy
        return isMoreAccurate ||
                isSignificantlyNewer && !isLessAccurate ||
                isSignificantlyNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Null-safe comparison in which two null providers count as the same.
     */
    boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * This function is supposed to be called by broadcast receiver passing location from
     * significant location updates of Google Play Services.
     * <p/>
     * <p><strong>Note</strong> this function can be called no matter if application is in 
     * background or not, so the given context replaces the one held by this service.
     *
     * @param context  contains receiver. This context of broadcast receiver usually differs from
     *                 what this location based service holds.
     * @param location passed from Google Play Services
     */
    public void onSignificantLocationUpdated(Context context, Location location) {
        // A null location is ignored, and the held context is left unchanged.
        if (location == null) {
            return;
        }
        // Later broadcasts and analytics calls use this receiver context.
        mContext = context;
        // When the client is disconnected, the comparison is against the placeholder location at
        // 0,0 with time 0.
        boolean updateGeozones = shouldUpdateGeozones(getLastLocation(), location);
        if (updateGeozones) {
            updateMonitoredZones(false);
        }
    }

    /**
     * isStarting is passed through as includeZoneDetails, which reaches the network call negated.
     */
    public void updateMonitoredZones(boolean isStarting) {
        if (LocationServiceHelper.needGeozoneUpdate(getLastLocation(), mPreferences)) {
            downloadGeozones(isStarting);
        } else {
            adjustMonitoredZones();
        }
    }

    /**
     * This function downloads geozones from the server then adjusts monitored zones. This function
     * saves location and time this function called in SharedPreference so
     * {@link LocationServiceHelper#needGeozoneUpdate} can use them to determine when to call this
     * function.
     */
    private void downloadGeozones(boolean includeZoneDetails) {
        Location userLocation = getLastLocation();
        // Update preference values
        SharedPreferences.Editor editor = mPreferences.edit();

        // SharedPreferences has no double type, so coordinates are stored as raw long bits.
        // Position and time are written before the request is sent, rewritten on success and reset
        // on failure.
        editor.putLong(PREF_PREV_DOWNLOAD_LAT, Double.doubleToLongBits(userLocation.getLatitude()));
        editor.putLong(PREF_PREV_DOWNLOAD_LON, Double.doubleToLongBits(userLocation.getLongitude()));
        editor.putLong(PREF_PREV_DOWNLOAD_TIME, Calendar.getInstance().getTimeInMillis());
        editor.apply();
        // gets the nearest locations
        mNetworkManager.sendDownloadGeofencesEvent(!includeZoneDetails,
                new Callback<EventPayload>() {
                    @Override
                    public void onSuccess(EventPayload data) {
                        Logging.i(TAG, "Succeed send geofence download.", null);
                        // Zones are adjusted before the search fence is recentred, and only after
                        // that is the download time refreshed.
                        mAnalyticsManager.trackDownloadGeofences(mContext, data);
                        adjustMonitoredZones();
                        adjustSearchRadius();

                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putLong(PREF_PREV_DOWNLOAD_TIME,
                                Calendar.getInstance().getTimeInMillis());
                        Location userLocation = getLastLocation();
                        editor.putLong(PREF_PREV_DOWNLOAD_LAT,
                                Double.doubleToLongBits(userLocation.getLatitude()));
                        editor.putLong(PREF_PREV_DOWNLOAD_LON,
                                Double.doubleToLongBits(userLocation.getLongitude()));
                        editor.apply();
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        Logging.e(TAG, "Failed to send geofence download..", error);
                        // Time is reset to 0 and both coordinates to the plain long -1, not to
                        // encoded doubles.
                        mPreferences.edit()
                                .putLong(PREF_PREV_DOWNLOAD_TIME, 0)
                                .putLong(PREF_PREV_DOWNLOAD_LAT, -1)
                                .putLong(PREF_PREV_DOWNLOAD_LON, -1)
                                .apply();
                    }
                }
        );
    }

    /**
     * This function adjusts and corrects which zones should be monitored: it stops monitoring
     * zones no longer needed, starts monitoring new ones and requests significant location
     * updates.
     */
    private void adjustMonitoredZones() {
        if (!isGoogleApiConnected) {
            return;
        }

        // Stale zones are removed before new ones are added, and the update request is then sized
        // from the monitored set. Database flags change only when the asynchronous results arrive.
        stopMonitoringGeofences();
        startMonitoringGeofences();
        requestSignificantLocationUpdate();
    }

    /**
     * Request location updates from system. This is how
     * {@link SignificantLocationUpdateReceiver} gets location.
     */
    private void requestSignificantLocationUpdate() {
        if (!isGoogleApiConnected) {
            return;
        }
        Location location = getLastLocation();
        // The displacement is half the monitoring radius with a 1000 m floor. A 4000 m radius
        // gives 2000 m; a 1200 m radius gives 600 m, which is raised to 1000 m.
        float displacement =
                LocationServiceHelper.monitoringRadius(location,
                        mDatabaseHelper.getMonitoredGeofences()) / 2;
        displacement = Math.max(displacement, BACKGROUND_LOCATION_UPDATE_MINIMUM_DISPLACEMENT);

        long interval = LocationServiceHelper.significantLocationUpdateInterval(location,
                mDatabaseHelper.getMonitoredGeofences());
        interval = Math.max(interval, BACKGROUND_LOCATION_UPDATE_FASTEST_INTERVAL);

        mSignificantLocationUpdateRequest.setInterval(interval)
                .setFastestInterval(BACKGROUND_LOCATION_UPDATE_FASTEST_INTERVAL)
                .setSmallestDisplacement(displacement)
                .setPriority(LocationRequest.PRIORITY_NO_POWER);

        try {
            // Requesting again with the same PendingIntent replaces the earlier request instead of
            // adding a second one.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    mSignificantLocationUpdateRequest, mSignificantLocationUpdateIntent);
        } catch (SecurityException securityException) {
            // This would happen when user revoke the access
            Logging.e(TAG,
                "Failed to request location updates due to permission denial.",
                securityException);
        }
    }

    private void stopMonitoringGeofences() {
        if (!isGoogleApiConnected) {
            return;
        }
        try {
            final List<Geozone> zones = LocationServiceHelper.geozonesToStopMonitoring(
                    mDatabaseHelper.getAllGeofences(), mDatabaseHelper.getMonitoredGeofences(),
                    getLastLocation());
            List<String> geozoneRequestIds = LocationServiceHelper.extractGeozoneIds(zones);

            // With nothing to remove, the Play Services call is skipped.
            if (geozoneRequestIds == null || geozoneRequestIds.size() == 0) {
                return;
            }
            LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, geozoneRequestIds)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            // Zones are marked unmonitored only after removal succeeds. On failure
                            // they keep their monitored flag.
                            if (status.isSuccess()) {
                                for (Geozone zone : zones) {
                                    Geozone unmonitoredZone = zone.toBuilder().isMonitored(false).build();
                                    mDatabaseHelper.updateGeofence(unmonitoredZone);
                                }
                            }
                        }
                    });
        } catch (Exception googleApiException) {
            Logging.e(TAG,
                    "Failed to stop monitoring some geofences.",
                    googleApiException);
        }
    }

    private void startMonitoringGeofences() {
        if (!isGoogleApiConnected) {
            return;
        }
        try {
            final List<Geozone> zones = LocationServiceHelper.geozonesToStartMonitoring(
                    mDatabaseHelper.getAllGeofences(), getLastLocation());

            List<Geofence> geofences = LocationServiceHelper.geozonesToGeofences(zones);
            if (geofences == null || geofences.size() == 0) {
                return;
            }
            // INITIAL_TRIGGER_ENTER fires an enter event right away for fences the device is
            // already inside.
            GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofences(geofences)  // A list of geofences
                    .build();

            try {
                LocationServices.GeofencingApi.addGeofences(mGoogleApiClient,
                        geofencingRequest, mGeofencingIntent)
                        .setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
                                // Zones are marked monitored only after registration succeeds.
                                // Zones the helper reports as inside also get an entry broadcast
                                // with an empty list.
                                if (status.isSuccess()) {
                                    for (Geozone zone : zones) {
                                        Geozone monitoredZone = zone.toBuilder().isMonitored(true).build();
                                        mDatabaseHelper.updateGeofence(monitoredZone);
                                        if (zone.isInside()) {
                                            Logging.d(TAG, "Inside zone: " + zone.name(), null);
                                            EventSender.broadcastGeozoneEntry(
                                                    mContext,
                                                    Collections.emptyList(),
                                                    zone.id());
                                        }
                                    }
                                }
                            }
                        });
            } catch (SecurityException securityException) {
                Logging.e(TAG,
                        "Failed to add geofences due to security denial.",
                        securityException);
            }
        } catch (Exception googleApiException) {
            Logging.e(TAG,
                    "Failed to start monitoring some new geofences.",
                    googleApiException);
        }
    }


    /**
     * Registers a single exit-only fence with a 50 km radius, centred on the last location. It
     * reuses one fixed request id, so each call replaces the previous search fence.
     */
    private void adjustSearchRadius() {
        if (!isGoogleApiConnected) {
            return;
        }
        Location location = getLastLocation();
        List<Geofence> geofences = new ArrayList<>(1);

        geofences.add(new Geofence.Builder()
                .setRequestId(ConfigurableConstants.GEOFENCE_SEARCH_REQUEST_ID)
                .setCircularRegion(
                        location.getLatitude(),
                        location.getLongitude(),
                        ConfigurableConstants.GEOFENCE_SEARCH_RADIUS)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build());

        GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                .addGeofences(geofences)  // A list of geofences
                .build();

        try {
            LocationServices.GeofencingApi.addGeofences(mGoogleApiClient,
                    geofencingRequest, mGeofencingIntent);
        } catch (SecurityException securityException) {
            Logging.e(TAG,
                    "Failed to add geofences due to permission denial.",
                    securityException);
        }
    }

    /**
     * Check Google Play services can be used, return true if it is available.
     */
    private boolean isGooglePlayServicesEnabled() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Only SUCCESS counts. Any other status, such as an update being required, is treated as
        // unavailable.
        return apiAvailability.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                internalStart();
                break;
            case MSG_STOP:
                internalStop();
                break;
        }
        return true;
    }
}
