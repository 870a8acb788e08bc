/*
 * Receives parsed network responses and stores every message they carry through
 * MessageDatabaseHelper, whose listeners then relay the events and post notifications.
 * MessageManagerImpl registers it with NetworkManager.
 */
package com.dorvofen.locationmessaging.messages.internal;

import com.dorvofen.locationmessaging.entities.Message;
import com.dorvofen.locationmessaging.internal.analytics.AnalyticsManager;
import com.dorvofen.locationmessaging.internal.network.ResponseHandler;
import com.dorvofen.locationmessaging.internal.network.model.EventPayload;
import com.dorvofen.locationmessaging.messages.internal.database.MessageDatabaseHelper;

public class MessageNetworkResponseHandler implements ResponseHandler {

    private final MessageDatabaseHelper mDbHelper;
    private final AnalyticsManager mAnalyticsManager;

    public MessageNetworkResponseHandler(MessageDatabaseHelper dbHelper, AnalyticsManager analyticsManager) {
        this.mDbHelper = dbHelper;
        this.mAnalyticsManager = analyticsManager;
    }

    @Override
    public void onResponse(EventPayload response) {
        // An empty payload returns before anything is tracked or stored.
        if (response.getMessages().isEmpty())
            return;

        for (Message message : response.getMessages()) {
            // Receipt is tracked for every campaign type except BROADCAST, but every message is
            // stored whatever its type.
            if (!message.campaignType().equals("BROADCAST")) {
                mAnalyticsManager.trackMessageReceived(message.campaignId(), message.campaignType());
            }
            // Adding or updating fires the helper's insert or update listeners, one event per
            // message.
            mDbHelper.addOrUpdateMessage(message);
        }
    }
}
