/*
 * Parses an event response JSON string into four lists: geozones to add, geofence ids to remove,
 * geofence ids the device is in, and messages. The other constructor wraps an existing message
 * collection instead, leaving the geofence lists empty and the raw string null. The string
 * constructor reads the "geoFences" object first and the "messages" array second, and hands each
 * added fence to fenceFromJson. The getters return the internal lists themselves, so a caller's
 * changes to them show up in this payload.
 */
package com.dorvofen.locationmessaging.internal.network.model;

import android.support.annotation.NonNull;

import com.dorvofen.locationmessaging.entities.EventType;
import com.dorvofen.locationmessaging.entities.Geozone;
import com.dorvofen.locationmessaging.entities.Message;
import com.dorvofen.locationmessaging.entities.MessageMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON payload of an event response, holding geofence changes and messages
 */
public class EventPayload {

    /**
     * Filled only by the string constructor; an entry is null when fenceFromJson could not read
     * that fence.
     */
    private final List<Geozone> geozonePlus = new ArrayList<>();
    private final List<Long> geofenceMinus = new ArrayList<>();
    private final List<Long> geofenceIn = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();

    private final String jsonString;

    @NonNull
    public List<Long> getGeofenceIn() {
        return geofenceIn;
    }

    @NonNull
    public List<Long> getGeofenceMinus() {
        return geofenceMinus;
    }

    @NonNull
    public List<Message> getMessages() {
        return messages;
    }

    public List<Geozone> getGeozonePlus() {
        return geozonePlus;
    }

    /**
     * Copies the given messages into the internal list; passing a null collection makes addAll
     * throw.
     */
    public EventPayload(Collection<Message> messages) {
        this.messages.addAll(messages);
        this.jsonString = null;
    }

    public EventPayload(String jsonString) {
        // Kept as given even when parsing below fails, so getJsonString returns the raw text
        // either way.
        this.jsonString = jsonString;
        // Any exception, such as a missing required key or a mistyped value, ends parsing where it
        // occurs, and the lists keep what was added before it. For example, if "minus" is absent,
        // geozonePlus is filled but geofenceMinus, geofenceIn and messages stay empty.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject geofencesJson = jsonObject.getJSONObject("geoFences");
            JSONArray plusJson = geofencesJson.getJSONArray("plus");
            for (int i = 0; i < plusJson.length(); i++) {
                geozonePlus.add(fenceFromJson(plusJson.getJSONObject(i)));
            }

            JSONArray minusJson = geofencesJson.getJSONArray("minus");
            for (int i = 0; i < minusJson.length(); i++) {
                geofenceMinus.add(minusJson.getLong(i));
            }

            JSONArray inJson = geofencesJson.getJSONArray("in");
            for (int i = 0; i < inJson.length(); i++) {
                geofenceIn.add(inJson.getLong(i));
            }

            JSONArray messagesJson = jsonObject.getJSONArray("messages");
            for (int i = 0; i < messagesJson.length(); i++) {
                JSONObject messageObject = messagesJson.getJSONObject(i);
                Message.Builder builder = Message.builder();
                // campaignId is required: a message without it throws, which stops parsing of this
                // message and every later one.
                builder.campaignId(messageObject.getLong("campaignId"));

                if (messageObject.has("campaignType")) {
                    builder.campaignType(messageObject.getString("campaignType"));
                }

                // A notification or promotion object is optional, but once present it needs both
                // title and message, or parsing stops.
                if (messageObject.has("notification")) {
                    JSONObject notificationObject = messageObject.getJSONObject("notification");
                    builder.notificationTitle(notificationObject.getString("title"));
                    builder.notificationMessage(notificationObject.getString("message"));
                }
                if (messageObject.has("promotion")) {
                    JSONObject promotionObject = messageObject.getJSONObject("promotion");
                    builder.promotionTitle(promotionObject.getString("title"));
                    builder.promotionMessage(promotionObject.getString("message"));
                }

                if (messageObject.has("messageMetadata")) {
                    JSONObject metaDataObject = messageObject.getJSONObject("messageMetadata");
                    List<MessageMetadata> metadata = new ArrayList<>();
                    // Each metadata key becomes its own MessageMetadata carrying the message's
                    // campaignId, so {"a":"1","b":"2"} gives two entries, in the order of the JSON
                    // object's key iterator.
                    for (Iterator<String> keys = metaDataObject.keys(); keys.hasNext();) {
                        String key = keys.next();
                        MessageMetadata messageMetadata = MessageMetadata.builder()
                                .campaignId(messageObject.getLong("campaignId"))
                                .key(key)
                                .value(metaDataObject.getString(key))
                                .build();
                        metadata.add(messageMetadata);
                    }
                    builder.metadata(metadata);
                }
                // hasExtras is set when a promotion or a metadata object is present, even if the
                // metadata object has no keys; a notification alone leaves it unset.
                if (messageObject.has("promotion") || messageObject.has("messageMetadata")) {
                    builder.hasExtras(true);
                }
                messages.add(builder.build());
            }
        } catch (Exception ignore) {}
    }

    /**
     * Builds one Geozone from a fence object, returning null on a JSONException from any missing
     * or mistyped field. An unknown event type name makes EventType.valueOf throw
     * IllegalArgumentException instead, which reaches the constructor's catch and stops all
     * further parsing.
     */
    private Geozone fenceFromJson(JSONObject fenceJson) {
        try {
            JSONObject shapeJson = fenceJson.getJSONObject("geoShape");

            JSONArray eventsJson = fenceJson.getJSONArray("validEventTypes");
            List<EventType> eventTypes = new ArrayList<>();
            for (int i = 0; i < eventsJson.length(); i++) {
                EventType type = EventType.valueOf(eventsJson.getString(i));
                eventTypes.add(type);
            }

            JSONArray tagsJson = fenceJson.getJSONArray("tags");
            List<String> tags = new ArrayList<>();
            for (int i = 0; i < tagsJson.length(); i++) {
                tags.add(tagsJson.getString(i));
            }

            // The shape's doubles are narrowed to float, which keeps about seven significant
            // digits of each coordinate and the radius.
            return Geozone.builder()
                    .latitude((float) shapeJson.getDouble("latitude"))
                    .longitude((float) shapeJson.getDouble("longitude"))
                    .radius((float) shapeJson.getDouble("radius"))
                    .type(shapeJson.getString("type"))
                    .locationCode(fenceJson.getString("locationCode"))
                    .id(fenceJson.getLong("id"))
                    .name(fenceJson.getString("name"))
                    .validEventTypes(eventTypes)
                    .tags(tags)
                    .build();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null for payloads built from a message collection.
     */
    public String getJsonString() {
        return jsonString;
    }
}
