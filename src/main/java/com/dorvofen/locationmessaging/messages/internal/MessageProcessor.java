/*
 * Posts a system notification when a stored message is inserted, and again when it is updated
 * while still unread and without a promotion title; deletions do nothing. Each event reads the
 * message back from MessageDatabaseHelper by id, and a notification is posted only when its
 * notification title is non-empty. The tap intent targets this app's package with the message MIME
 * type and carries the message and its hasExtras flag.
 */
package com.dorvofen.locationmessaging.messages.internal;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.dorvofen.locationmessaging.entities.Message;
import com.dorvofen.locationmessaging.internal.messaging.NotificationHelper;
import com.dorvofen.locationmessaging.messages.MessageManager;
import com.dorvofen.locationmessaging.messages.internal.database.MessageDatabaseHelper;

public class MessageProcessor implements MessageDatabaseListener {

    private final Context mContext;
    private final MessageDatabaseHelper mHelper;
    private final NotificationHelper mNotificationHelper;

    public MessageProcessor(Context context, MessageDatabaseHelper helper) {
        this.mContext = context;
        this.mHelper = helper;
        this.mNotificationHelper = new NotificationHelper(context);
    }

    @Override
    public void onMessageInserted(Long messageId) {
        // The message is read back by id, since the listener only receives the id.
        Message m = mHelper.getMessage(messageId);

        // Populate Notification
        String title = m.notificationTitle();
        if (title != null && !title.isEmpty()) {
            // The id is kept within int range by modulo, so a campaign id of 7 gives 7 and
            // 2147483648 gives 1. Reusing it replaces any notification already shown for that
            // campaign.
            int requestId = (int) (m.campaignId() % Integer.MAX_VALUE);
            Notification notification = mNotificationHelper.createNotification(mContext, m, getLaunchIntent(m));
            NotificationManagerCompat.from(mContext).notify(requestId, notification);
        }
    }

    /**
     * Creates an intent that can be used to launch a developers app with the specified message
     *
     * @param message the message to create the intent for
     * @return an intent that can be used for the the mime type MessageManager.MIME_MESSAGE
     */
    private Intent getLaunchIntent(Message message) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(mContext.getPackageName());
        intent.setType(MessageManager.MIME_MESSAGE);
        intent.putExtra(MessageManager.EXTRA_MESSAGE, message);
        // Also passes the hasExtras flag, which lets the launched screen see whether the message
        // has extras.
        intent.putExtra(MessageManager.EXTRA_HAS_EXTRAS, message.hasExtras());
        return intent;
    }

    @Override
    public void onMessageUpdated(Long messageId) {
        Message m = mHelper.getMessage(messageId);

        // Read messages and messages that already have a promotion title are not re-notified. For
        // example, the update that setMessageRead causes finds isRead true and posts nothing.
        if (m.isRead() || m.promotionTitle() != null)
            return;

        String title = m.notificationTitle();
        if (title != null && !title.isEmpty()) {
            // Same id as on insert, so an update replaces the earlier notification instead of
            // adding a second one.
            int requestId = (int) (m.campaignId() % Integer.MAX_VALUE);
            Notification notification = mNotificationHelper.createNotification(mContext, m, getLaunchIntent(m));
            NotificationManagerCompat.from(mContext).notify(requestId, notification);
        }

    }

    @Override
    public void onMessageDeleted(Long messageId) {
        // no-op
    }
}
