package com.dorvofen.locationmessaging.messages;

import android.support.annotation.NonNull;

import com.dorvofen.locationmessaging.Callback;
import com.dorvofen.locationmessaging.entities.Message;

import java.util.List;

/**
 * <p> The message Manager is responsible for processing messages </p>
 */
public interface MessageManager {

    /**
     * Action names for the message added, updated and removed events.
     */
    public static final String ACTION_MESSAGE_ADDED = "com.dorvofen.locationmessaging.MESSAGE_ADDED";
    public static final String ACTION_MESSAGE_UPDATED = "com.dorvofen.locationmessaging.MESSAGE_UPDATED";
    public static final String ACTION_MESSAGE_REMOVED = "com.dorvofen.locationmessaging.MESSAGE_REMOVED";

    /**
     * Key under which the Message parcelable travels. It is used both in intents the manager
     * receives and in the launch intents it builds for notifications.
     */
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Key for a boolean copy of Message.hasExtras(). It is put into notification launch intents
     * next to EXTRA_MESSAGE.
     */
    public static final String EXTRA_HAS_EXTRAS = "hasExtras";

    /**
     * The mime type for processing message types.
     */
    public static final String MIME_MESSAGE = "locationmessaging/message";

    /**
     * Intent action used for notifying the Message Manager to add or update a message.
     */
    public static final String ADD_MESSAGE = "addOrUpdateMessage";

    /**
     * Intent action used for notifying the Message Manager that the app should display
     * a notification to the user directly.
     */
    public static final String SINGLE_BROADCAST_MESSAGE = "singleBroadcast";

    /**
     * <p> Register for callbacks when messages have been updated.
     * @param listener
     */
    void addMessageListener(MessageListener listener);

    /**
     * <p> Deregister for callbacks from this manager. </p>
     * @param listener
     */
    void removeMessageListener(MessageListener listener);

    /**
     * <p> Get all messages that the manager recieved. </p>
     * @param callback, message objects
     */
    void getMessages(Callback<List<Message>> callback);

    /**
     * <p> Get all unread messages </p>
     * @param callback, unread message objects
     */
    void getUnreadMessages(Callback<List<Message>> callback);


    /**
     * <p> Get a message given a messageId </p>
     * @param messageId
     * @param callback, callback will return the message object or the promo message if requested.
     */
    void getMessage(@NonNull Long messageId, Callback<Message> callback);

    /**
     * <p> Set the message to be deleted. </p>
     * @param messageId
     * @param callback
     */
    void setMessageDeleted(@NonNull Long messageId, Callback<Void> callback);

    /**
     * <p> Set the message as read. </p>
     * @param messageId
     * @param callback
     */
    void setMessageRead(@NonNull Long messageId, Callback<Message> callback);
}
