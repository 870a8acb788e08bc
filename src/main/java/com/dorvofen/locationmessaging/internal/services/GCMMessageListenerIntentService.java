/*
 * Turns GCM pushes from the configured sender into Message objects and rebroadcasts them inside
 * this app. onMessageReceived drops pushes from other senders or without callbackData, then parses
 * callbackData as JSON. A non-empty campaignId gives a BROADCAST message on the addOrUpdateMessage
 * action; an empty one gives an ON_DEMAND_BROADCAST message with id 0 on the singleBroadcast
 * action. Pushes without both a notification title and a body are dropped before the broadcast.
 * onCreate creates the NotificationHelper that onDestroy unbinds.
 */
package com.dorvofen.locationmessaging.internal.services;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.dorvofen.locationmessaging.R;
import com.dorvofen.locationmessaging.entities.Message;
import com.dorvofen.locationmessaging.internal.messaging.NotificationHelper;
import com.dorvofen.locationmessaging.log.Logging;
import com.dorvofen.locationmessaging.messages.MessageManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMMessageListenerIntentService extends GcmListenerService {
    // ****************************************
    // Constants
    // ****************************************
    private static final String TAG = "GCMMessageListenerIntentService";

    /**
     * CALLBACK_KEY, EXTRAS and the two notification keys are read straight from the GCM data
     * bundle, so the dotted names are literal bundle keys; CAMPAIGN_ID_KEY is read from the parsed
     * callbackData JSON instead.
     */
    private static final String CALLBACK_KEY = "callbackData";
    private static final String CAMPAIGN_ID_KEY = "campaignId";
    /**
     * These two are intent actions, not keys, so the action of the rebroadcast alone tells the two
     * campaign kinds apart.
     */
    private static final String ADD_MESSAGE_KEY = "addOrUpdateMessage";
    private static final String SINGLE_BROADCAST_MESSAGE = "singleBroadcast";
    private static final String NOTIFICATION_TITLE_KEY = "notification.title";
    private static final String NOTIFICATION_MESSAGE_KEY = "notification.message";
    private static final String EXTRAS = "hasExtras";

    // ****************************************
    // Member Variables
    // ****************************************
    private NotificationHelper mNotificationHelper;

    // ****************************************
    // Public Methods
    // ****************************************
    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationHelper = new NotificationHelper(this);
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A push whose sender differs from the gcm_defaultSenderId resource is dropped before the
        // bundle is read.
        if (!getString(R.string.gcm_defaultSenderId).equals(from)) {
            Logging.v(TAG, "Received GCM message from unknown sender, ignored.", null);
            return;
        }

        String callbackData = data.getString(CALLBACK_KEY);
        // A JSONException from malformed callbackData, or from a missing or non-numeric
        // campaignId, lands in the catch below, and the push is dropped with only a verbose log.
        try {
            if (callbackData == null || callbackData.isEmpty()) {
                Logging.w(TAG, "Received GCM message with no callbackData.", null);
                return;
            }

            JSONObject callbackJson = new JSONObject(callbackData);

            Intent messageIntent;
            Message.Builder messageBuilder = Message.builder();
            long messageCampaignId;

            // getString throws when campaignId is absent, so the key must exist, and an empty
            // string selects the on-demand branch. Example: {"campaignId":"42"} gives id 42, type
            // BROADCAST and action addOrUpdateMessage, while {"campaignId":""} gives id 0 and
            // action singleBroadcast.
            if (!callbackJson.getString(CAMPAIGN_ID_KEY).equals("")) {
                messageCampaignId = callbackJson.getLong(CAMPAIGN_ID_KEY);
                // parseBoolean returns false for a missing value or any text other than "true" (in
                // any case), so hasExtras defaults to false.
                boolean hasExtras = Boolean.parseBoolean(data.getString(EXTRAS));
                messageBuilder.campaignId(messageCampaignId)
                        .campaignType("BROADCAST")
                        .hasExtras(hasExtras);
                messageIntent = new Intent(ADD_MESSAGE_KEY);
            } else {
                messageCampaignId = 0;
                messageBuilder.campaignId(messageCampaignId)
                        .campaignType("ON_DEMAND_BROADCAST");
                messageIntent = new Intent(SINGLE_BROADCAST_MESSAGE);
            }

            // This check runs after the campaign branch, so a push without a title or body is
            // dropped even though its builder is already filled.
            if (data.get(NOTIFICATION_TITLE_KEY) == null || data.get(NOTIFICATION_MESSAGE_KEY) == null) {
                Logging.w(TAG, "Received GCM message with no title or message.", null);
                return;
            }

            Logging.v(TAG, String.format(Locale.ENGLISH, "Received GCM message %d (%s)", messageCampaignId, callbackData), null);

            String notificationTitle = data.getString(NOTIFICATION_TITLE_KEY);
            String notificationMessage = data.getString(NOTIFICATION_MESSAGE_KEY);

            messageBuilder.notificationTitle(notificationTitle)
                    .notificationMessage(notificationMessage);

            // setPackage limits delivery to components of this app, so the Message is not
            // delivered to other apps.
            messageIntent.setPackage(getApplicationContext().getPackageName());
            messageIntent.putExtra(MessageManager.EXTRA_MESSAGE, messageBuilder.build());
            sendBroadcast(messageIntent);

        } catch (JSONException e) {
            Logging.v(TAG, "Error parsing GCM message.", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mNotificationHelper is set only in onCreate, so this unbind depends on onCreate having
        // run.
        mNotificationHelper.unbind(this);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, String error) {
        super.onSendError(msgId, error);
    }
}
