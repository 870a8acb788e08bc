/*
 * Builds JSON analytics events for device registration, geofence entry, entry response, exit and
 * download, check-ins, profile attribute updates and message or campaign events, then hands each
 * one to the core session as a session extra. Each track method nests its fields under a "request"
 * key, and one of the two private senders wraps that under "messaging" before calling
 * sendSessionExtra. The sender uses either the caller's Context or the one kept from construction.
 * Registration, entry and download events start from the object returned by
 * AnalyticsUtils.createBaseline and are dropped with an error log when it is null. Device
 * timezone, id and last location are read from the Device at the moment each event is built. A
 * JSONException while building an event skips sending it.
 */
package com.dorvofen.locationmessaging.internal.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.locationmessaging.LocationMessaging;
import com.dorvofen.locationmessaging.entities.ProfileAttribute;
import com.dorvofen.locationmessaging.internal.constants.ConfigurableConstants;
import com.dorvofen.locationmessaging.internal.entities.Device;
import com.dorvofen.locationmessaging.internal.network.model.EventPayload;
import com.dorvofen.locationmessaging.internal.utils.AnalyticsUtils;
import com.dorvofen.locationmessaging.internal.utils.Preconditions;
import com.dorvofen.locationmessaging.log.Logging;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManagerImpl implements AnalyticsManager{

    private static final String TAG = AnalyticsManagerImpl.class.getSimpleName();

    private static final String EVENT_TYPE = "eventType";

    //Analytic Event names
    private static final String EVENT_DEVICE_REGISTRATION = "DEVICE_REGISTRATION";
    private static final String EVENT_GEOFENCE_ENTRY = "GEOFENCE_ENTRY";
    private static final String EVENT_GEOFENCE_ENTRY_RESPONSE = "GEOFENCE_ENTRY_RESPONSE";
    private static final String EVENT_GEOFENCE_EXIT = "GEOFENCE_EXIT";
    private static final String EVENT_DOWNLOAD_GEOFENCES = "DOWNLOAD_GEOFENCES";
    private static final String EVENT_CHECKIN = "CHECKIN";
    private static final String EVENT_UPDATE_ATTRIBUTE = "UPDATE_ATTRIBUTE";
    private static final String EVENT_MESSAGE_RECEIVED = "MESSAGE_RECEIVED";
    private static final String EVENT_MESSAGE_VIEWED = "MESSAGE_VIEWED";
    private static final String EVENT_CAMPAIGN_APP_LAUNCHED = "CAMPAIGN_APP_LAUNCHED";

    /**
     * Context used by the single-argument sender, so events tracked without a Context go out
     * through it.
     */
    private final Context mContext;
    private final Device mDevice;
    /**
     * Receives every built event through sendSessionExtra.
     */
    private final PwCoreSession mCoreSession;

    /**
     * Creates an AndroidNetworkTaskScheduler over the given preferences and delegates to the
     * package-private constructor.
     */
    public AnalyticsManagerImpl(@NonNull Context context, @NonNull SharedPreferences sharedPreferences,
            @NonNull Device device, PwCoreSession coreSession) {

        this(context, new AndroidNetworkTaskScheduler(context, sharedPreferences), device,
                coreSession);
    }

    /**
     * Lets tests inject a scheduler; only context and scheduler are checked for null, while device
     * and session are stored as given.
     */
    @VisibleForTesting
    AnalyticsManagerImpl(@NonNull Context context, @NonNull NetworkTaskScheduler taskScheduler,
            @NonNull Device device, PwCoreSession coreSession) {

        Preconditions.checkNotNull(context, "context == null");
        Preconditions.checkNotNull(taskScheduler, "taskScheduler == null");

        mContext = context;
        mDevice = device;
        mCoreSession = coreSession;

    }

    @Override
    public void trackDeviceRegistration(final String deviceRegKey, final EventPayload payload) {

        // The payload's geofence-in list becomes the "inside" array of the event.
        final JSONArray inside = new JSONArray(payload.getGeofenceIn());
        final JSONObject baseline = AnalyticsUtils.createBaseline();
        JSONObject request;
        // With no baseline there is nothing to extend, so the event is logged and not sent.
        if (baseline != null) {
            try {
                // Produces {"request": {baseline fields, "eventType": "DEVICE_REGISTRATION",
                // "deviceRegKey": ..., "inside": [...], location, "searchRadius": 50000.0,
                // "deviceType": "PHONE"}}, with put adding to the baseline object itself.
                request = new JSONObject().put("request",
                        baseline.put(EVENT_TYPE, EVENT_DEVICE_REGISTRATION)
                                .put("deviceRegKey", deviceRegKey)
                                .put("inside", inside)
                                .put("timezone", mDevice.deviceTimezone())
                                .put("accuracy", mDevice.lastLocation().getAccuracy())
                                .put("longitude", mDevice.lastLocation().getLongitude())
                                .put("latitude", mDevice.lastLocation().getLatitude())
                                .put("searchRadius", ConfigurableConstants.GEOFENCE_SEARCH_RADIUS)
                                .put("deviceType", "PHONE"));

                // Sent through the stored Context, since this method takes none.
                sendAnalyticsEventExtra(request);
            } catch (JSONException e) {
                Logging.e(TAG, "failed to track device registration", e);
            }
        } else {
            Logging.e(TAG, "Baseline analytic could not be composed", null);
        }
    }

    @Override
    public void trackGeofenceEntry(final Context context, final List<Long> entries,
            final List<Long> inside) {

        JSONArray entry = new JSONArray(entries);

        JSONObject baseline = AnalyticsUtils.createBaseline();
        if (baseline != null) {
            try {
                // Both eventType and campaignType are set to the GEOFENCE_ENTRY name, and the
                // entered ids go under "entries".
                JSONObject request = new JSONObject().put("request",
                        baseline.put(EVENT_TYPE, EVENT_GEOFENCE_ENTRY)
                                .put("campaignType", EVENT_GEOFENCE_ENTRY)
                                .put("timezone", mDevice.deviceTimezone())
                                .put("deviceId", mDevice.deviceId())
                                .put("appId", LocationMessaging.config().appId())
                                .put("accuracy", mDevice.lastLocation().getAccuracy())
                                .put("longitude", mDevice.lastLocation().getLongitude())
                                .put("latitude", mDevice.lastLocation().getLatitude())
                                .put("entries", entry));

                // Uses the caller's Context rather than the stored one.
                sendAnalyticsEventExtra(context, request);
            } catch (JSONException e) {
                Logging.e(TAG, "failed to build geofence exit event", e);
            }
        } else {
            Logging.e(TAG, "Baseline analytic could not be composed", null);
        }
    }

    @Override
    public void trackGeofenceEntryResponse(final Context context, long campaignId,
            EventPayload payload) {

        JSONObject request;
        try {
            // No baseline is used here: "request" holds only the campaign and event types, and the
            // payload's JSON string is parsed into a sibling "response" key. If that string is not
            // a JSON object, the JSONException is printed and nothing is sent.
            request = new JSONObject().put("request", new JSONObject()
                    .put("campaignType", EVENT_GEOFENCE_ENTRY)
                    .put(EVENT_TYPE, EVENT_GEOFENCE_ENTRY_RESPONSE))
                    .put("response", new JSONObject(payload.getJsonString()));

            sendAnalyticsEventExtra(context, request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackGeofenceExit(final Context context, final List<Long> exits,
            final List<Long> inside) {

        JSONArray exit = new JSONArray(exits);
        JSONArray insides = new JSONArray(inside);

        JSONObject request;
        try {
            // Built from a fresh object rather than the baseline, so there is no null branch. Both
            // the exited and still-inside ids are sent, along with the API version from
            // AnalyticsUtils.
            request = new JSONObject().put("request", new JSONObject()
                    .put(EVENT_TYPE, EVENT_GEOFENCE_EXIT)
                    .put("campaignType", EVENT_GEOFENCE_EXIT)
                    .put("timezone", mDevice.deviceTimezone())
                    .put("appId", LocationMessaging.config().appId())
                    .put("deviceId", mDevice.deviceId())
                    .put("accuracy", mDevice.lastLocation().getAccuracy())
                    .put("longitude", mDevice.lastLocation().getLongitude())
                    .put("latitude", mDevice.lastLocation().getLatitude())
                    .put("exits", exit)
                    .put("inside", insides)
                    .put("apiVersion", AnalyticsUtils.getApiVersion()));
            sendAnalyticsEventExtra(context, request);
        } catch (JSONException e) {
            Logging.e(TAG, "failed to build geofence exit event", e);
        }
    }

    @Override
    public void trackDownloadGeofences(final Context context, EventPayload payload) {

        JSONObject request;
        JSONObject baseline = AnalyticsUtils.createBaseline();
        JSONArray inside = new JSONArray(payload.getGeofenceIn());

        if (baseline != null) {
            try {
                // Same location and search-radius fields as registration, plus appId, and sent
                // with the caller's Context.
                request = new JSONObject().put("request",
                        baseline.put(EVENT_TYPE, EVENT_DOWNLOAD_GEOFENCES)
                                .put("timezone", mDevice.deviceTimezone())
                                .put("accuracy", mDevice.lastLocation().getAccuracy())
                                .put("longitude", mDevice.lastLocation().getLongitude())
                                .put("latitude", mDevice.lastLocation().getLatitude())
                                .put("searchRadius", ConfigurableConstants.GEOFENCE_SEARCH_RADIUS)
                                .put("inside", inside)
                                .put("appId", LocationMessaging.config().appId())
                                .put("deviceType", "PHONE")
                );

                sendAnalyticsEventExtra(context, request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logging.e(TAG, "Baseline analytic could not be composed", null);
        }
    }

    @Override
    public void trackCheckin(Long geofenceId) {
        JSONObject request;
        try {
            // Only the event type and geofence id are sent; with org.json a null id removes the
            // key instead of storing null.
            request = new JSONObject().put("request", new JSONObject().put(EVENT_TYPE, EVENT_CHECKIN)
                    .put("geofenceId", geofenceId));
            sendAnalyticsEventExtra(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackUpdateAttributes(final String deviceReg, final ProfileAttribute profileAttribute) {

        JSONObject request;
        JSONObject attributeObj = new JSONObject();

        // Copies each attribute into a flat JSON object. A failing put, such as one with a null
        // key, is logged and that entry skipped while the loop continues. An empty map yields an
        // empty "profileAttributes" object.
        for (Map.Entry<String, String> entry : profileAttribute.profileAttributes().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            try {
                attributeObj.put(key, value);
            } catch (JSONException e) {
                Logging.e(TAG, "failed to add attributes array", e);
            }
        }

        try {
            request = new JSONObject().put("request", new JSONObject()
                    .put(EVENT_TYPE, EVENT_UPDATE_ATTRIBUTE)
                    .put("deviceRegKey", deviceReg)
                    .put("profileAttributes", attributeObj));
            sendAnalyticsEventExtra(request);
        } catch (JSONException e) {
            Logging.e(TAG, "failed to add profileAttributes array", e);
        }
    }

    @Override
    public void trackMessageReceived(Long campaignId, String campaignType) {
        try {
            // The received, viewed and app-launched methods share this shape and differ only in
            // the event type string; a null campaignId or campaignType leaves that key out.
            JSONObject request = new JSONObject().put("request", new JSONObject()
                    .put(EVENT_TYPE, EVENT_MESSAGE_RECEIVED)
                    .put("campaignId", campaignId)
                    .put("campaignType", campaignType));

            sendAnalyticsEventExtra(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackMessageViewed(Long campaignId, String campaignType) {
        try {
            JSONObject request = new JSONObject().put("request", new JSONObject()
                    .put(EVENT_TYPE, EVENT_MESSAGE_VIEWED)
                    .put("campaignId", campaignId)
                    .put("campaignType", campaignType));

            sendAnalyticsEventExtra(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackCampaignAppLaunched(Long campaignId, String campaignType) {
        try {
            JSONObject request = new JSONObject().put("request", new JSONObject()
                    .put(EVENT_TYPE, EVENT_CAMPAIGN_APP_LAUNCHED)
                    .put("campaignId", campaignId)
                    .put("campaignType", campaignType));

            sendAnalyticsEventExtra(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the request as {"messaging": {"request": ...}} and passes it on with the caller's
     * Context. If the wrap fails, the stack trace is printed and the extra is still sent without
     * the request.
     */
    private void sendAnalyticsEventExtra(Context context, JSONObject request) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("messaging", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCoreSession.sendSessionExtra(context, extra);
    }

    /**
     * Same wrapping as the Context overload, but sends through the Context held from construction.
     */
    private void sendAnalyticsEventExtra(JSONObject request) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("messaging", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCoreSession.sendSessionExtra(mContext, extra);
    }

    private String getEventType(String eventName) {
        return "MSG_ANALYTICS";
    }
}
