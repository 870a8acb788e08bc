/*
 * Handles geofence transitions from Play Services location: dwell and enter go to sendEntries,
 * exit goes to sendExits, and errored or other events are only logged. Both paths turn request IDs
 * into positive geozone ids and load the matching Geozone records from the location manager. They
 * keep only the zones whose stored isInside flag disagrees with the transition, so a repeated
 * enter or exit is filtered out. For each kept zone the flag is flipped and a local broadcast is
 * sent; all kept ids then go to the backend in one event, and analytics are tracked on success.
 * The stored isInside flag is the state the two paths share.
 */
package com.dorvofen.locationmessaging.internal.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorvofen.locationmessaging.Callback;
import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.entities.Geozone;
import com.dorvofen.locationmessaging.internal.constants.ConfigurableConstants;
import com.dorvofen.locationmessaging.internal.network.model.EventPayload;
import com.dorvofen.locationmessaging.internal.utils.EventSender;
import com.dorvofen.locationmessaging.log.Logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling broadcast messages for Geofence enter/exit triggers.
 */
public class GeofenceTransitionsIntentService extends IntentService {
    // ****************************************
    // Constants
    // ****************************************
    private static final String TAG = "GeofenceTransitionsIntentService";

    // ****************************************
    // Constructors
    // ****************************************


    /**
     * Creates an IntentService, calling the super
     * {@link IntentService} constructor with the name for a worker thread.
     */
    public GeofenceTransitionsIntentService() {
        // Use the TAG to name the worker thread.
        super(TAG);
    }

    // ****************************************
    // Public Methods
    // ****************************************

    /**
     * Handles incoming broadcast messages for Geofence Transitions.
     * {@link #sendEntries} or {@link #sendExits}
     * is called depending on the transition.
     *
     * @param intent sent by Location Services.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An errored event carries no usable transition, so it is logged and dropped.
        if (geofencingEvent.hasError()) {
            String errorMessage = "Handle geofence transition with error code: " + geofencingEvent.getErrorCode();
            Logging.e(TAG, errorMessage, null);
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        switch (geofenceTransition) {
            // Dwell is handled the same way as enter; because sendEntries skips zones already
            // marked inside, a dwell that follows an enter for the same zone sends nothing new.
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                Logging.i(TAG, "Geofence Dwell was triggered at: " + geofencingEvent.getTriggeringLocation(), null);
                sendEntries(geofencingEvent.getTriggeringGeofences());
                break;
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                Logging.i(TAG, "Geofence Entry was triggered at: " + geofencingEvent.getTriggeringLocation(), null);
                sendEntries(geofencingEvent.getTriggeringGeofences());
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                Logging.i(TAG, "Geofence Exit was triggered at: " + geofencingEvent.getTriggeringLocation(), null);
                sendExits(geofencingEvent.getTriggeringGeofences());
                break;
            default:
                Logging.i(TAG, "Ignore the geofence transition event: " + geofenceTransition, null);
        }
    }

    /**
     * Returns null for a null or empty input, but otherwise a list that may be empty, so callers
     * check both. Geofences with no request ID are skipped. The search geofence triggers a
     * geofence download and gives no id. Non-numeric IDs are logged and skipped, and ids of zero
     * or below are dropped. Example: request IDs "12", "abc" and "-3" give [12].
     */
    List<Long> extractGeozoneIdsFromGeofences(List<Geofence> triggeringGeofences) {
        if (triggeringGeofences == null || triggeringGeofences.size() == 0) {
            return null;
        }
        List<Long> geozoneIds = new ArrayList<>();

        for (Geofence g : triggeringGeofences) {
            if (g != null && (g.getRequestId() != null)) {
                String requestID = g.getRequestId();
                // Each geofence that matches the search ID, in any case, starts its own download
                // request and is never turned into a geozone id.
                if (requestID.equalsIgnoreCase(ConfigurableConstants.GEOFENCE_SEARCH_REQUEST_ID)) {
                    LocationMessaging.networkManager().sendDownloadGeofencesEvent(false, null);
                    continue;
                }

                try {
                    // parseLong throws NumberFormatException for non-numeric text or a value
                    // outside the long range; the catch below logs it and the loop goes on.
                    long id = Long.parseLong(requestID);
                    if (id > 0) {
                        geozoneIds.add(id);
                    }
                } catch (Exception e) {
                    Logging.e(TAG, "Failed to convert geofence request ID for " + requestID, e);
                }
            }
        }

        return geozoneIds;
    }

    /**
     * Marks the triggered geozones the user was not inside as entered and sends the entry event.
     */
    void sendEntries(final List<Geofence> triggeringGeofences) {
        final List<Long> geozoneIds = extractGeozoneIdsFromGeofences(triggeringGeofences);
        if (geozoneIds == null || geozoneIds.size() == 0) {
            Logging.i(TAG, "Geozone entry event triggered but no one has valid requestID for " + triggeringGeofences, null);
            return;
        }

        // Zones come back through the callback, so the flag updates and the network send all
        // happen inside onSuccess.
        LocationMessaging.locationManager().getGeozones(geozoneIds, new Callback<List<Geozone>>() {
            @Override
            public void onSuccess(final List<Geozone> data) {
                final Collection<Long> entries = new ArrayList<>();
                for (Geozone g: data) {
                    // Only zones stored as outside count as entries. Example: loaded zones 5
                    // (outside) and 7 (inside) give entries [5], and only zone 5 is flipped to
                    // inside and broadcast.
                    if ((g != null) && (!g.isInside())) {
                        entries.add(g.id());

                        // Update internal Geozone db
                        LocationMessaging.locationManager().updateGeozone(g.toBuilder().isInside(!g.isInside()).build());
                        // The flag update and the local broadcast happen before the network send,
                        // so they stay in place even if sendGeofenceEntryEvent fails.
                        EventSender.broadcastGeozoneEntry(getApplicationContext(), Collections.emptyList(), g.id());
                    }
                }

                // When every loaded zone was already inside, no entry event is sent.
                if (entries.size() == 0) {
                    Logging.i(TAG, "Android OS trigger entry event but SDK doesn't send, " +
                            "because SDK find the user already inside geofence.", null);
                    return;
                }

                LocationMessaging.networkManager().sendGeofenceEntryEvent(entries, new Callback<EventPayload>() {
                    @Override
                    public void onSuccess(EventPayload response) {
                        Logging.i(TAG, "Succeed to send entry event: " + entries, null);
                        // Entry analytics get one call with all ids and the response's geofenceIn
                        // value, then one response record for each entry id.
                        LocationMessaging.analytics().trackGeofenceEntry(getApplicationContext(), new ArrayList<Long>(entries), response.getGeofenceIn());
                        for (Long entry : entries) {
                            LocationMessaging.analytics().trackGeofenceEntryResponse(getApplicationContext(), entry, response);
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        Logging.e(TAG, "Failed to send entry event for: " + entries, e);
                    }
                });
            }

            @Override
            public void onFailed(Throwable e) {
                // If the zones cannot be loaded, no flag is changed and no event is sent, so this
                // transition is lost.
                Logging.e(TAG, "Failed to fetch geo zones", e);
            }
        });
    }

    /**
     * Marks the triggered geozones the user was inside as exited and sends the exit event.
     */
    void sendExits(List<Geofence> triggeringGeofences) {
        final List<Long> geozoneIds = extractGeozoneIdsFromGeofences(triggeringGeofences);
        if (geozoneIds == null || geozoneIds.size() == 0) {
            Logging.i(TAG, "Geozone exit event triggered but no one has valid requestID for " + triggeringGeofences, null);
            return;
        }

        LocationMessaging.locationManager().getGeozones(geozoneIds, new Callback<List<Geozone>>() {
            @Override
            public void onSuccess(final List<Geozone> data) {
                final Collection<Long> exits = new ArrayList<>();
                for (Geozone g: data) {
                    // This mirrors sendEntries: only zones stored as inside count as exits, and
                    // their flag is flipped to outside.
                    if ((g != null) && (g.isInside())) {
                        exits.add(g.id());

                        // Update internal db
                        LocationMessaging.locationManager().updateGeozone(g.toBuilder().isInside(!g.isInside()).build());
                        // As with entries, the stored flag and the local broadcast stay changed
                        // even if the exit request below fails.
                        EventSender.broadcastGeozoneExit(getApplicationContext(), Collections.emptyList(), g.id());
                    }
                }

                if (exits.size() == 0) {
                    Logging.i(TAG, "Android OS trigger entry event but SDK doesn't send, " +
                            "because SDK find the user already inside geofence.", null);
                    return;
                }

                LocationMessaging.networkManager().sendGeofenceExitEvent(exits, new Callback<EventPayload>() {
                    @Override
                    public void onSuccess(EventPayload response) {
                        Logging.i(TAG, "Succeed to send exit event: " + exits, null);
                        // Exits get a single analytics call with all ids; unlike entries, no
                        // per-id response is tracked.
                        LocationMessaging.analytics().trackGeofenceExit(getApplicationContext(), new ArrayList<Long>(exits), response.getGeofenceIn());
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        Logging.e(TAG, "Failed to send exit event for: " + exits, e);
                    }
                });
            }

            @Override
            public void onFailed(Throwable e) {
                Logging.e(TAG, "Failed to fetch geo zones", e);
            }
        });
    }
}
