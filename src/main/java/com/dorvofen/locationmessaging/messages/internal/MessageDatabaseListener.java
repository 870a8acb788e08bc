/*
 * Callbacks registered with MessageDatabaseHelper for message inserts, updates and deletes, each
 * receiving the message id.
 */
package com.dorvofen.locationmessaging.messages.internal;

public interface MessageDatabaseListener {

    void onMessageInserted(Long messageId);

    void onMessageUpdated(Long messageId);

    void onMessageDeleted(Long messageId);
}
