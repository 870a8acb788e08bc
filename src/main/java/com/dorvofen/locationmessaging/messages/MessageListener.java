package com.dorvofen.locationmessaging.messages;

/**
 * Listener to receive call backs when messages are updated.
 */
public interface MessageListener {

    /**
     * <p> Called when a new message has been added.  This will not be called for message updates. </p>
     * @param messageId, id of the message that was added.
     */
    void onMessageAdded(Long messageId);

    /**
     * <p> Called when a message was updated</p>
     * @param messageId, id of the message that was updated.
     */
    void onMessageUpdated(Long messageId);

    /**
     * <p> Called when a message is deleted from the database </p>
     * @param messageId, id of the messages that was deleted.
     */
    void onMessageRemoved(Long messageId);

}
