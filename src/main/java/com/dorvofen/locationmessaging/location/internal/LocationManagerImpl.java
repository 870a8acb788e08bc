/*
 * Ties geozone storage, server updates and background monitoring together behind the
 * LocationManager API. The constructor builds one LocationDatabaseHelper and shares it with the
 * network response handler and the LocationBasedService, and registers this object as the helper's
 * listener. The Callback-based queries run their database reads in an AsyncTask and hand either
 * the result or the caught exception to the callback. Geofence insert, update and delete
 * notifications from the helper are broadcast to the registered LocationListeners, and inserts and
 * deletes also make the service refresh its monitored zones.
 */
package com.dorvofen.locationmessaging.location.internal;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.dorvofen.locationmessaging.Callback;
import com.dorvofen.locationmessaging.entities.Geozone;
import com.dorvofen.locationmessaging.internal.analytics.AnalyticsManager;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseManager;
import com.dorvofen.locationmessaging.internal.network.NetworkManager;
import com.dorvofen.locationmessaging.internal.network.model.EventPayload;
import com.dorvofen.locationmessaging.internal.preferences.SecurePreferences;
import com.dorvofen.locationmessaging.internal.utils.EventSender;
import com.dorvofen.locationmessaging.internal.utils.GeozoneDistanceComparator;
import com.dorvofen.locationmessaging.internal.utils.Preconditions;
import com.dorvofen.locationmessaging.location.LocationListener;
import com.dorvofen.locationmessaging.location.LocationManager;
import com.dorvofen.locationmessaging.location.internal.database.LocationDatabaseHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of the location manager to provide automatic geozone monitoring
 */
public class LocationManagerImpl implements LocationManager, LocationDatabaseListener {

    /**
     * Background service used for gps and geozone monitoring
     */
    private final LocationBasedService mLocationBasedService;

    /**
     * Database helper class for geozones
     */
    private final LocationDatabaseHelper mDBHelper;

    /**
     * Analytics manager.
     */
    private AnalyticsManager mAnalyticsManager;

    /**
     * Network manager
     */
    private NetworkManager mNetworkManager;

    /**
     * Context that we use for accessing the application
     */
    private final Context mContext;

    /**
     * List of location listeners registered to receive callbacks
     */
    private List<LocationListener> mLocationListeners = new ArrayList<>();

    /**
     * Constructor
     *
     * @param context
     * @param databaseManager
     */
    public LocationManagerImpl(@NonNull final Context context, @NonNull final SQLiteDatabaseManager databaseManager, @NonNull NetworkManager networkManager, @NonNull final AnalyticsManager analyticsManager, @NonNull SecurePreferences preferences) {
        Preconditions.checkNotNull(context, "context == null");
        Preconditions.checkNotNull(databaseManager, "dbManager == null");
        Preconditions.checkNotNull(preferences, "preferences == null");
        Preconditions.checkNotNull(networkManager ,"networkManager == null");

        mContext = context;

        // The helper must be registered with the database manager and must have this object as a
        // listener before any data arrives, so that every later database change reaches
        // onGeofenceInserted, onGeofenceUpdated or onGeofenceDeleted.
        mDBHelper = new LocationDatabaseHelper(databaseManager);
        databaseManager.registerHelper(mDBHelper);
        mDBHelper.addListener(this);
        mAnalyticsManager = analyticsManager;
        mNetworkManager = networkManager;
        // Server payloads go to LocationNetworkResponseHandler, which deletes and inserts
        // geofences through this same helper, so network changes come back to this class through
        // the listener callbacks below.
        mNetworkManager.addResponseHandler(new LocationNetworkResponseHandler(mDBHelper));

        // The service is built last because it needs the helper that was created above, and it
        // works on that same instance.
        mLocationBasedService = new LocationBasedService(context, mDBHelper ,networkManager, mAnalyticsManager, preferences);
    }

    /**
     * Start location manager.
     */
    public void start() {
        mLocationBasedService.start();
    }

    /**
     * Stop the location manager.
     */
    public void stop() {
        mLocationBasedService.stop();
    }

    /**
     * Method to be called when GCM registration is completed
     */
    public void onDeviceRegistrationComplete(String token, EventPayload data){
        // The registration is tracked in analytics first, and only then is the token passed to the
        // service.
        mAnalyticsManager.trackDeviceRegistration(token, data);

        mLocationBasedService.onDeviceRegistrationComplete(token);
    }

    /**
     * Method to be called when the location manager receives significant location updates
     */
    public void onSignificantLocationUpdated(@NonNull Context context, @NonNull Location location) {
        mLocationBasedService.onSignificantLocationUpdated(context, location);
    }

    @Override
    public void getAvailableGeozones(@NonNull final Callback<List<Geozone>> callback) {
        Preconditions.checkNotNull(callback, "callback == null");
        // doInBackground cannot throw a checked failure to the caller, so any exception is kept in
        // the field ex and checked in onPostExecute. onPostExecute runs on the main thread, so the
        // callback is called there. If the helper returns null without an exception, onSuccess
        // gets null.
        new AsyncTask<Void,Void,List<Geozone>>(){
            Throwable ex = null;
            @Override
            protected List<Geozone> doInBackground(Void... params) {
                try{
                    return getAvailableGeozones();
                }catch (Exception e){
                    ex = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Geozone> geozones) {
                if(ex == null){
                    callback.onSuccess(geozones);
                }else {
                    callback.onFailed(ex);
                }
            }
        }.execute();
    }

    @Override
    public void getMonitoredGeozones(@NonNull final Callback<List<Geozone>> callback) {
        Preconditions.checkNotNull(callback, "callback == null");
        // Same pattern as getAvailableGeozones(Callback), but it reads the monitored set through
        // getMonitoredGeozones().
        new AsyncTask<Void,Void,List<Geozone>>(){
            Throwable ex = null;
            @Override
            protected List<Geozone> doInBackground(Void... params) {
                try{
                    return getMonitoredGeozones();
                }catch (Exception e){
                    ex = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Geozone> geozones) {
                if(ex == null){
                    callback.onSuccess(geozones);
                }else {
                    callback.onFailed(ex);
                }
            }
        }.execute();
    }

    @Override
    public void getInsideGeozones(@NonNull final Callback<List<Geozone>> callback) {
        Preconditions.checkNotNull(callback, "callback == null");
        // Same pattern again, reading the geofences the device is currently inside through
        // getInsideGeozones().
        new AsyncTask<Void,Void,List<Geozone>>(){
            Throwable ex = null;
            @Override
            protected List<Geozone> doInBackground(Void... params) {
                try{
                    return getInsideGeozones();
                }catch (Exception e){
                    ex = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Geozone> geozones) {
                if(ex == null){
                    callback.onSuccess(geozones);
                }else {
                    callback.onFailed(ex);
                }
            }
        }.execute();
    }

    @Override
    public void getGeozone(long geozoneId, @NonNull final Callback<Geozone> callback) {

        Preconditions.checkNotNull(callback, "callback == null");
        // Ids of zero or below are rejected at once on the caller's thread, and no task is
        // started, so the failure callback can run before this method returns.
        if(geozoneId <= 0){
            callback.onFailed(new IllegalArgumentException("The 'geozoneId' is invalid."));
            return;
        }
        // The id is passed as the task parameter and read back as params[0].
        new AsyncTask<Long, Void, Geozone>(){
            Throwable ex = null;

            @Override
            protected Geozone doInBackground(Long... params){
                try{
                    return mDBHelper.getGeofence(params[0]);
                }catch (Exception e){
                    ex = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Geozone geozone){
                if(ex == null){
                    callback.onSuccess(geozone);
                } else {
                    callback.onFailed(ex);
                }
            }

        }.execute(geozoneId);
    }

    @Override
    public void getGeozones(Collection<Long> geozoneIds, final Callback<List<Geozone>> callback) {
        // A null callback makes this method return quietly, while getGeozone throws through
        // Preconditions.
        if(callback == null){
            return;
        }
        // A null or empty id collection is reported through onFailed on the caller's thread,
        // without starting a task.
        if(null == geozoneIds || geozoneIds.size() == 0){
            callback.onFailed(new IllegalArgumentException("The 'geozoneIds' is invalid."));
            return;
        }
        new AsyncTask<Collection<Long>, Void, List<Geozone>>(){
            Throwable ex = null;

            @Override
            protected List<Geozone> doInBackground(Collection<Long>... params){
                Collection<Long> ids = params[0];
                // The results follow the collection's iteration order, one lookup per id, so a
                // duplicate id is looked up and added again.
                List<Geozone> geozones = new ArrayList<>(ids.size());
                // One failing lookup drops the whole list: the partial results are discarded, and
                // only the exception reaches onFailed.
                try{
                    for(Long id: ids){
                        geozones.add(mDBHelper.getGeofence(id));
                    }
                    return geozones;
                }catch (Exception e){
                    ex = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Geozone> geozones){
                if(ex == null){
                    callback.onSuccess(geozones);
                }else {
                    callback.onFailed(ex);
                }
            }
        }.execute(geozoneIds);
    }

    /**
     * Add a location listener to the manager
     *
     * @param listener
     */
    public void addLocationListener(@NonNull LocationListener listener) {
        Preconditions.checkNotNull(listener, "listener == null");
        // Nothing checks for duplicates, so the same listener can be added more than once.
        mLocationListeners.add(listener);
    }

    /**
     * Remove a location listener from the manager
     *
     * @param listener
     */
    public void removeLocationListener(@NonNull LocationListener listener) {
        Preconditions.checkNotNull(listener, "listener == null");
        // List.remove(Object) removes only the first matching entry, and does nothing if the
        // listener is absent.
        mLocationListeners.remove(listener);
    }

    /**
     * Retrieves the last known cached location.
     * @return
     */
    public Location getLastLocation()
    {
        return mLocationBasedService.getLastLocation();
    }

    /**
     * This synchronous version does database work on the calling thread, so the Callback overloads
     * call it from doInBackground. The other two getters below follow the same steps.
     */
    public List<Geozone> getAvailableGeozones() {
        List<Geozone> availableGeozones = mDBHelper.getAllGeofences();
        if (availableGeozones != null && availableGeozones.size() > 0) {
            // The list from the helper is sorted in place with GeozoneDistanceComparator, using
            // the service's last cached location as the reference. A null or empty list is
            // returned unchanged.
            Collections.sort(availableGeozones, new GeozoneDistanceComparator(getLastLocation()));
        }
        return availableGeozones;
    }

    public List<Geozone> getMonitoredGeozones() {
        List<Geozone> monitoredGeozones = mDBHelper.getMonitoredGeofences();
        if (monitoredGeozones != null && monitoredGeozones.size() > 0) {
            Collections.sort(monitoredGeozones, new GeozoneDistanceComparator(getLastLocation()));

        }
        return monitoredGeozones;
    }

    public List<Geozone> getInsideGeozones() {
        List<Geozone> insideGeozones = mDBHelper.getInsideGeofences();
        if (insideGeozones != null && insideGeozones.size() > 0) {
            Collections.sort(insideGeozones, new GeozoneDistanceComparator(getLastLocation()));
        }

        return insideGeozones;
    }

    @Override
    public void updateGeozone(Geozone geozone) {
        // A null geozone, or one whose id is not positive, is ignored without any notice. A valid
        // one is written through the helper, which then triggers onGeofenceUpdated.
        if (geozone == null || geozone.id() <= 0) {
            return;
        }
        mDBHelper.updateGeofence(geozone);
    }

    @Override
    public void onGeofenceInserted(Long id) {
        // Listeners are told first. The service then re-evaluates its monitored zones, because
        // adding a zone can change which zones are the nearest ones to monitor.
        EventSender.broadcastGeozoneAdd(mContext, mLocationListeners, id);
        mLocationBasedService.updateMonitoredZones(false);
    }

    @Override
    public void onGeofenceUpdated(Long id) {
        // An update only broadcasts the event and does not ask the service to refresh its
        // monitored zones.
        EventSender.broadcastGeozoneUpdate(mContext, mLocationListeners, id);
    }

    @Override
    public void onGeofenceDeleted(Long id) {
        // A removed zone can no longer be monitored, so after the broadcast the service refreshes
        // its monitored zones, just as it does after an insert.
        EventSender.broadcastGeozoneDelete(mContext, mLocationListeners, id);
        mLocationBasedService.updateMonitoredZones(false);
    }
}
