// Stand-in for the SDK's backend server, for tests: answers NetworkManagerImpl's requests from a data file.
package backend;

import com.dorvofen.locationmessaging.entities.Message;
import com.dorvofen.locationmessaging.internal.constants.ConfigurableConstants;
import com.dorvofen.locationmessaging.internal.network.NetworkManagerImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Listens on 127.0.0.1 at a free port. Every request is a JSON POST carrying "device" (with
 * "deviceId") and "location" (with "latitude" and "longitude"):
 * <ul>
 * <li>/events with "eventType" DEVICE_REGISTRATION, GEOFENCE_DOWNLOAD ("onlyChanges"),
 * GEOFENCE_ENTRY or GEOFENCE_EXIT ("geozoneIds"), PROMOTION_DOWNLOAD ("campaignId"), answered
 * with an event payload;</li>
 * <li>/attributes/metadata, answered with the data file's "attributeMetadata" array;</li>
 * <li>/attributes/profile/get and /attributes/profile/update ("profileAttributes", merged into
 * the device's), both answered with {"deviceId":..., "profileAttributes":{...}}.</li>
 * </ul>
 * The data file holds "zones" (each in the payload's geoFences.plus form), "campaigns" ({"id",
 * "campaignType", "zoneIds", "notification", optional "promotion" and "messageMetadata"}) and
 * "attributeMetadata".
 */
public class BackendServer {

    private static final double EARTH_RADIUS_METERS = 6371000;

    private final JSONArray mZones;
    private final JSONArray mCampaigns;
    private final JSONArray mAttributeMetadata;

    /**
     * Per device id: the zones sent to it by the last download, and its profile attributes.
     */
    private final Map<String, Set<Long>> mSentZones = new HashMap<>();
    private final Map<String, JSONObject> mProfiles = new HashMap<>();

    private final HttpServer mServer;

    public BackendServer(String dataFile) throws IOException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
            mZones = data.getJSONArray("zones");
            mCampaigns = data.getJSONArray("campaigns");
            mAttributeMetadata = data.getJSONArray("attributeMetadata");
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile, e);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String deviceId = request.getJSONObject("device").getString("deviceId");
            JSONObject location = request.getJSONObject("location");
            double lat = location.getDouble("latitude");
            double lon = location.getDouble("longitude");

            switch (exchange.getRequestURI().getPath()) {
                case NetworkManagerImpl.PATH_EVENTS:
                    answer = event(request, deviceId, lat, lon).toString();
                    break;
                case NetworkManagerImpl.PATH_ATTRIBUTE_METADATA:
                    answer = mAttributeMetadata.toString();
                    break;
                case NetworkManagerImpl.PATH_PROFILE_UPDATE:
                    JSONObject update = request.getJSONObject("profileAttributes");
                    JSONObject profile = profile(deviceId);
                    for (Iterator<String> keys = update.keys(); keys.hasNext();) {
                        String key = keys.next();
                        profile.put(key, update.get(key));
                    }
                    answer = profileAnswer(deviceId).toString();
                    break;
                case NetworkManagerImpl.PATH_PROFILE_GET:
                    answer = profileAnswer(deviceId).toString();
                    break;
                default:
                    status = 404;
                    answer = "{\"error\":\"unknown path\"}";
            }
        } catch (JSONException | IllegalArgumentException e) {
            status = 400;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        } catch (RuntimeException e) {
            status = 500;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject event(JSONObject request, String deviceId, double lat, double lon) throws JSONException {
        String eventType = request.getString("eventType");
        JSONArray plus = new JSONArray();
        JSONArray minus = new JSONArray();
        JSONArray messages = new JSONArray();

        switch (eventType) {
            case NetworkManagerImpl.EVENT_DEVICE_REGISTRATION:
            case NetworkManagerImpl.EVENT_GEOFENCE_DOWNLOAD:
                // A registration is answered like a full download.
                boolean onlyChanges = eventType.equals(NetworkManagerImpl.EVENT_GEOFENCE_DOWNLOAD)
                        && request.getBoolean("onlyChanges");
                Set<Long> sent = mSentZones.getOrDefault(deviceId, new HashSet<>());
                Set<Long> near = new HashSet<>();
                for (int i = 0; i < mZones.length(); i++) {
                    JSONObject zone = mZones.getJSONObject(i);
                    long id = zone.getLong("id");
                    if (distance(lat, lon, zone) <= ConfigurableConstants.GEOFENCE_SEARCH_RADIUS) {
                        near.add(id);
                        if (!onlyChanges || !sent.contains(id)) {
                            plus.put(zone);
                        }
                    } else if (sent.contains(id)) {
                        minus.put(id);
                    }
                }
                mSentZones.put(deviceId, near);
                break;
            case NetworkManagerImpl.EVENT_GEOFENCE_ENTRY:
            case NetworkManagerImpl.EVENT_GEOFENCE_EXIT:
                String campaignType = eventType.equals(NetworkManagerImpl.EVENT_GEOFENCE_ENTRY)
                        ? Message.CAMPAIGN_TYPE_GEOFENCE_ENTRY : Message.CAMPAIGN_TYPE_GEOFENCE_EXIT;
                Set<Long> zoneIds = new HashSet<>();
                JSONArray idsJson = request.getJSONArray("geozoneIds");
                for (int i = 0; i < idsJson.length(); i++) {
                    zoneIds.add(idsJson.getLong(i));
                }
                for (int i = 0; i < mCampaigns.length(); i++) {
                    JSONObject campaign = mCampaigns.getJSONObject(i);
                    if (!campaign.getString("campaignType").equals(campaignType)) {
                        continue;
                    }
                    JSONArray campaignZones = campaign.getJSONArray("zoneIds");
                    for (int j = 0; j < campaignZones.length(); j++) {
                        if (zoneIds.contains(campaignZones.getLong(j))) {
                            messages.put(message(campaign));
                            break;
                        }
                    }
                }
                break;
            case NetworkManagerImpl.EVENT_PROMOTION_DOWNLOAD:
                long campaignId = request.getLong("campaignId");
                for (int i = 0; i < mCampaigns.length(); i++) {
                    if (mCampaigns.getJSONObject(i).getLong("id") == campaignId) {
                        messages.put(message(mCampaigns.getJSONObject(i)));
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown eventType " + eventType);
        }

        JSONArray in = new JSONArray();
        for (int i = 0; i < mZones.length(); i++) {
            JSONObject zone = mZones.getJSONObject(i);
            if (distance(lat, lon, zone) <= zone.getJSONObject("geoShape").getDouble("radius")) {
                in.put(zone.getLong("id"));
            }
        }

        return new JSONObject()
                .put("geoFences", new JSONObject().put("plus", plus).put("minus", minus).put("in", in))
                .put("messages", messages);
    }

    private static JSONObject message(JSONObject campaign) throws JSONException {
        JSONObject message = new JSONObject()
                .put("campaignId", campaign.getLong("id"))
                .put("campaignType", campaign.getString("campaignType"))
                .put("notification", campaign.getJSONObject("notification"));
        if (campaign.has("promotion")) {
            message.put("promotion", campaign.getJSONObject("promotion"));
        }
        if (campaign.has("messageMetadata")) {
            message.put("messageMetadata", campaign.getJSONObject("messageMetadata"));
        }
        return message;
    }

    private JSONObject profile(String deviceId) {
        return mProfiles.computeIfAbsent(deviceId, id -> new JSONObject());
    }

    private JSONObject profileAnswer(String deviceId) throws JSONException {
        return new JSONObject().put("deviceId", deviceId).put("profileAttributes", profile(deviceId));
    }

    /**
     * Haversine distance in meters from the point to the zone's centre.
     */
    private static double distance(double lat, double lon, JSONObject zone) throws JSONException {
        JSONObject shape = zone.getJSONObject("geoShape");
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(shape.getDouble("latitude"));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(shape.getDouble("longitude") - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
