/*
 * Implements NetworkManager over HTTP. Each public method wraps its request in an anonymous
 * Request or EventRequest subclass that adds its own JSON fields and, for non-event requests, its
 * own answer parsing, and then calls send. The task runs on AsyncTask's thread pool: the worker
 * builds the body from baseBody plus addFields, posts it and parses the answer. onPostExecute then
 * logs any error and calls the callback on the main thread. Event answers become an EventPayload
 * that every registered response handler sees first, on the worker thread, before the callback
 * runs.
 */
package com.dorvofen.locationmessaging.internal.network;

import android.location.Location;
import android.os.AsyncTask;

import com.dorvofen.locationmessaging.Callback;
import com.dorvofen.locationmessaging.entities.AttributeMetadataItem;
import com.dorvofen.locationmessaging.entities.ProfileAttribute;
import com.dorvofen.locationmessaging.internal.entities.Device;
import com.dorvofen.locationmessaging.internal.network.model.EventPayload;
import com.dorvofen.locationmessaging.log.Logging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each request as a JSON POST over HttpURLConnection on an AsyncTask worker. Every body
 * carries the app id, the device details and the device's last location; event bodies add an
 * "eventType" and that event's fields. The server's address is read from the system property
 * {@link #SERVER_URL_PROPERTY} at each request.
 */
public class NetworkManagerImpl implements NetworkManager {

    private static final String TAG = NetworkManagerImpl.class.getSimpleName();

    /**
     * System property holding the server's base address, e.g. http://127.0.0.1:8080.
     */
    public static final String SERVER_URL_PROPERTY = "locationmessaging.server.url";

    /**
     * Paths appended to the server address. All event types share PATH_EVENTS and are told apart
     * by the body's eventType field.
     */
    public static final String PATH_EVENTS = "/events";
    public static final String PATH_ATTRIBUTE_METADATA = "/attributes/metadata";
    public static final String PATH_PROFILE_GET = "/attributes/profile/get";
    public static final String PATH_PROFILE_UPDATE = "/attributes/profile/update";

    /**
     * Values sent in the eventType field of event requests.
     */
    public static final String EVENT_DEVICE_REGISTRATION = "DEVICE_REGISTRATION";
    public static final String EVENT_GEOFENCE_DOWNLOAD = "GEOFENCE_DOWNLOAD";
    public static final String EVENT_GEOFENCE_ENTRY = "GEOFENCE_ENTRY";
    public static final String EVENT_GEOFENCE_EXIT = "GEOFENCE_EXIT";
    public static final String EVENT_PROMOTION_DOWNLOAD = "PROMOTION_DOWNLOAD";

    /**
     * Applies to connecting and to reading separately, so an unresponsive server can hold a worker
     * for up to 30 s in each phase.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * Sent as the top-level appId; the device's packageName field comes from Device#appId instead.
     */
    private final long mAppId;
    private final Device mDevice;

    /**
     * Read from worker threads while callers may still be adding handlers.
     */
    private final List<ResponseHandler> mResponseHandlers = new CopyOnWriteArrayList<>();

    public NetworkManagerImpl(long appId, Device device) {
        mAppId = appId;
        mDevice = device;
    }

    @Override
    public void addResponseHandler(ResponseHandler handler) {
        // Null handlers are ignored, so the loop in EventRequest#parse never meets null.
        if (handler != null) {
            mResponseHandlers.add(handler);
        }
    }

    @Override
    public void sendDeviceRegistrationEvent(final String token, Callback<EventPayload> callback) {
        new EventRequest(EVENT_DEVICE_REGISTRATION, callback) {
            @Override
            void addFields(JSONObject body) throws JSONException {
                // With a null token, JSONObject#put removes the key, so the body then carries no
                // token field at all.
                body.put("token", token);
            }
        }.send();
    }

    @Override
    public void sendDownloadGeofencesEvent(final boolean onlyChanges, Callback<EventPayload> callback) {
        new EventRequest(EVENT_GEOFENCE_DOWNLOAD, callback) {
            @Override
            void addFields(JSONObject body) throws JSONException {
                body.put("onlyChanges", onlyChanges);
            }
        }.send();
    }

    @Override
    public void sendGeofenceEntryEvent(Collection<Long> geozoneIds, Callback<EventPayload> callback) {
        sendZoneEvent(EVENT_GEOFENCE_ENTRY, geozoneIds, callback);
    }

    @Override
    public void sendGeofenceExitEvent(Collection<Long> geozoneIds, Callback<EventPayload> callback) {
        sendZoneEvent(EVENT_GEOFENCE_EXIT, geozoneIds, callback);
    }

    @Override
    public void sendDownloadPromotionEvent(final long campaignId, Callback<EventPayload> callback) {
        new EventRequest(EVENT_PROMOTION_DOWNLOAD, callback) {
            @Override
            void addFields(JSONObject body) throws JSONException {
                body.put("campaignId", campaignId);
            }
        }.send();
    }

    @Override
    public void getAttributeMetadata(Callback<List<AttributeMetadataItem>> callback) {
        // Not an event: the answer is a JSON array of items that is parsed here, and response
        // handlers are not called.
        new Request<List<AttributeMetadataItem>>(PATH_ATTRIBUTE_METADATA, callback) {
            @Override
            List<AttributeMetadataItem> parse(String answer) throws JSONException {
                JSONArray itemsJson = new JSONArray(answer);
                List<AttributeMetadataItem> items = new ArrayList<>();
                for (int i = 0; i < itemsJson.length(); i++) {
                    JSONObject itemJson = itemsJson.getJSONObject(i);
                    JSONArray valuesJson = itemJson.getJSONArray("allowedValues");
                    List<Object> values = new ArrayList<>();
                    for (int j = 0; j < valuesJson.length(); j++) {
                        // Turns JSON null into Java null; JSONArray#get would otherwise return the
                        // JSONObject.NULL sentinel.
                        values.add(valuesJson.isNull(j) ? null : valuesJson.get(j));
                    }
                    // getString, getJSONArray and getBoolean throw JSONException when a field is
                    // missing, so one malformed item fails the whole request through onFailed.
                    items.add(AttributeMetadataItem.builder()
                            .name(itemJson.getString("name"))
                            .allowedValues(values)
                            .enabled(itemJson.getBoolean("enabled"))
                            .attributeType(itemJson.getString("attributeType"))
                            .build());
                }
                return items;
            }
        }.send();
    }

    @Override
    public void getProfileAttributes(Callback<ProfileAttribute> callback) {
        new Request<ProfileAttribute>(PATH_PROFILE_GET, callback) {
            @Override
            ProfileAttribute parse(String answer) throws JSONException {
                JSONObject json = new JSONObject(answer);
                // The answer must contain a profileAttributes object. Values are read with
                // getString, so numbers and booleans come back as text, and JSON null comes back
                // as null.
                JSONObject attributesJson = json.getJSONObject("profileAttributes");
                Map<String, String> attributes = new HashMap<>();
                for (Iterator<String> keys = attributesJson.keys(); keys.hasNext();) {
                    String key = keys.next();
                    attributes.put(key, attributesJson.isNull(key) ? null : attributesJson.getString(key));
                }
                return ProfileAttribute.builder()
                        .deviceId(json.isNull("deviceId") ? null : json.getString("deviceId"))
                        .profileAttributes(attributes)
                        .build();
            }
        }.send();
    }

    @Override
    public void updateProfileAttribute(final ProfileAttribute profileAttribute, Callback<Void> callback) {
        new Request<Void>(PATH_PROFILE_UPDATE, callback) {
            @Override
            void addFields(JSONObject body) throws JSONException {
                // The attribute map is sent as a nested object. The answer's body is ignored, and
                // onSuccess receives null.
                body.put("profileAttributes", new JSONObject(profileAttribute.profileAttributes()));
            }

            @Override
            Void parse(String answer) {
                return null;
            }
        }.send();
    }

    private void sendZoneEvent(String eventType, final Collection<Long> geozoneIds, Callback<EventPayload> callback) {
        new EventRequest(eventType, callback) {
            @Override
            void addFields(JSONObject body) throws JSONException {
                // The ids are sent as a JSON array of numbers, for example [101].
                body.put("geozoneIds", new JSONArray(geozoneIds));
            }
        }.send();
    }

    /**
     * Fields every request carries.
     */
    private JSONObject baseBody() throws JSONException {
        // Read on the worker thread when the body is built, so each request carries whatever fix
        // Device returns at that moment.
        Location location = mDevice.lastLocation();
        return new JSONObject()
                .put("appId", mAppId)
                .put("device", new JSONObject()
                        .put("deviceId", mDevice.deviceId())
                        .put("deviceIdType", mDevice.deviceIdType())
                        .put("packageName", mDevice.appId())
                        .put("carrier", mDevice.deviceCarrier())
                        .put("timezone", mDevice.deviceTimezone())
                        .put("macAddress", mDevice.deviceMacAddress())
                        .put("bssid", mDevice.deviceBSSID())
                        .put("ssid", mDevice.deviceSSID())
                        .put("osName", mDevice.osName())
                        .put("osVersion", mDevice.osVersion())
                        .put("make", mDevice.deviceMake())
                        .put("model", mDevice.deviceModel())
                        .put("connectionType", mDevice.deviceConnectionType())
                        .put("ipAddress", mDevice.deviceIpAddress())
                        .put("localeLanguage", mDevice.deviceLocaleLanguage())
                        .put("sdkVersion", mDevice.sdkVersion())
                        .put("userAgent", mDevice.userAgent()))
                .put("location", new JSONObject()
                        .put("latitude", location.getLatitude())
                        .put("longitude", location.getLongitude())
                        .put("accuracy", location.getAccuracy())
                        .put("time", location.getTime()));
    }

    /**
     * Posts the body and returns the answer's text. A status outside 2xx throws an IOException.
     */
    private static String post(String path, String body) throws IOException {
        // Read at each request, so changing the property redirects later requests. A missing or
        // empty value throws IllegalStateException, which doInBackground catches like any other
        // error and reports through onFailed.
        String base = System.getProperty(SERVER_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            throw new IllegalStateException("The system property " + SERVER_URL_PROPERTY + " is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            // The body must be written and the stream closed before getResponseCode, which waits
            // for the whole request to be sent.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }

            int status = connection.getResponseCode();
            // For example, a 404 gives "HTTP 404 from /events: " followed by the error body, or by
            // nothing when the server sent no body.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + path + ": " + read(connection.getErrorStream()));
            }
            return read(connection.getInputStream());
        } finally {
            // Runs after success and failure alike, and only once the answer or the error body has
            // been read in full.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream may be null when the server sent no body; an empty string is returned
        // instead.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads to the end of the stream in 4 KB chunks and decodes the collected bytes as
            // UTF-8 in one go, so a multi-byte character split between two chunks still decodes
            // correctly.
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * One request: the body is built, sent and parsed on a worker, and the callback, if any, runs
     * on the main thread. Any exception on the way goes to onFailed.
     */
    private abstract class Request<T> extends AsyncTask<Void, Void, T> {
        private final String mPath;
        private final Callback<T> mCallback;
        /**
         * Set by doInBackground and read by onPostExecute; a non-null value means the result is
         * ignored and onFailed is called.
         */
        private Throwable mError;

        Request(String path, Callback<T> callback) {
            mPath = path;
            mCallback = callback;
        }

        /**
         * Adds the request's own fields to the common body.
         */
        void addFields(JSONObject body) throws JSONException {
        }

        /**
         * EventRequest overrides this to add eventType after the request's own fields.
         */
        JSONObject body() throws JSONException {
            JSONObject body = baseBody();
            addFields(body);
            return body;
        }

        abstract T parse(String answer) throws Exception;

        void send() {
            // The thread pool lets requests run in parallel instead of queuing on AsyncTask's
            // serial default. An AsyncTask runs once only, so each Request instance can be sent
            // once.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected T doInBackground(Void... params) {
            try {
                // Every step that can fail happens here: building the body, the network call, the
                // HTTP status check and parsing. Any exception from these lands in mError.
                return parse(post(mPath, body().toString()));
            } catch (Exception e) {
                mError = e;
                // This null never reaches onSuccess, because onPostExecute checks mError first.
                return null;
            }
        }

        @Override
        protected void onPostExecute(T result) {
            if (mError != null) {
                // Failures are logged even when there is no callback, so the error is not lost.
                Logging.e(TAG, "Request to " + mPath + " failed", mError);
            }
            if (mCallback == null) {
                return;
            }
            if (mError == null) {
                mCallback.onSuccess(result);
            } else {
                mCallback.onFailed(mError);
            }
        }
    }

    /**
     * An event request. The answer must hold every part EventPayload reads, and the payload then
     * reaches each response handler before the callback.
     */
    private abstract class EventRequest extends Request<EventPayload> {
        private final String mEventType;

        EventRequest(String eventType, Callback<EventPayload> callback) {
            super(PATH_EVENTS, callback);
            mEventType = eventType;
        }

        @Override
        JSONObject body() throws JSONException {
            // eventType is put after addFields has run, so it overrides any field of the same
            // name.
            return super.body().put("eventType", mEventType);
        }

        @Override
        EventPayload parse(String answer) throws JSONException {
            // EventPayload hides its own parse errors, so an answer that is no JSON object at all
            // is refused here.
            new JSONObject(answer);
            EventPayload payload = new EventPayload(answer);
            // Handlers run here on the worker thread. An exception from one handler skips the
            // remaining handlers and turns the whole request into a failure.
            for (ResponseHandler handler : mResponseHandlers) {
                handler.onResponse(payload);
            }
            return payload;
        }
    }
}
