package com.dorvofen.locationmessaging.internal.network;

import com.dorvofen.locationmessaging.Callback;
import com.dorvofen.locationmessaging.entities.AttributeMetadataItem;
import com.dorvofen.locationmessaging.entities.ProfileAttribute;
import com.dorvofen.locationmessaging.internal.network.model.EventPayload;

import java.util.Collection;
import java.util.List;

/**
 * Sends the SDK's events and attribute requests to the server. Callbacks run on the main thread
 * and may be null, in which case the answer only reaches the response handlers.
 */
public interface NetworkManager {

    /**
     * Registers a handler that sees every event payload before the request's callback.
     */
    void addResponseHandler(ResponseHandler handler);

    void sendDeviceRegistrationEvent(String token, Callback<EventPayload> callback);

    /**
     * @param onlyChanges true asks only for the zones not sent to this device before; false asks
     *                    for every zone near the device with its details.
     */
    void sendDownloadGeofencesEvent(boolean onlyChanges, Callback<EventPayload> callback);

    void sendGeofenceEntryEvent(Collection<Long> geozoneIds, Callback<EventPayload> callback);

    void sendGeofenceExitEvent(Collection<Long> geozoneIds, Callback<EventPayload> callback);

    void sendDownloadPromotionEvent(long campaignId, Callback<EventPayload> callback);

    void getAttributeMetadata(Callback<List<AttributeMetadataItem>> callback);

    void getProfileAttributes(Callback<ProfileAttribute> callback);

    void updateProfileAttribute(ProfileAttribute profileAttribute, Callback<Void> callback);
}
