/*
 * Implements the public message manager on top of MessageDatabaseHelper. The constructor registers
 * this object and a MessageProcessor as database listeners, registers the helper with the SQLite
 * manager, and adds a network response handler that stores incoming messages through the same
 * helper. Each query or change runs its helper call in an AsyncTask background step, keeps any
 * exception in a field, and reports through the Callback in onPostExecute. Database events are
 * relayed to the registered MessageListeners through EventSender. As a BroadcastReceiver it also
 * takes messages from intents and either stores them or posts a notification at once.
 */
package com.dorvofen.locationmessaging.messages.internal;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;

import com.dorvofen.locationmessaging.Callback;
import com.dorvofen.locationmessaging.entities.Message;
import com.dorvofen.locationmessaging.internal.analytics.AnalyticsManager;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseManager;
import com.dorvofen.locationmessaging.internal.messaging.NotificationHelper;
import com.dorvofen.locationmessaging.internal.network.NetworkManager;
import com.dorvofen.locationmessaging.internal.network.model.EventPayload;
import com.dorvofen.locationmessaging.internal.utils.EventSender;
import com.dorvofen.locationmessaging.internal.utils.Preconditions;
import com.dorvofen.locationmessaging.messages.MessageListener;
import com.dorvofen.locationmessaging.messages.MessageManager;
import com.dorvofen.locationmessaging.messages.internal.database.MessageDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The message broadcast receiver receives every message on device
 * and handles persisting into the DB and emitting any notifications.
 */

public class MessageManagerImpl extends BroadcastReceiver implements MessageManager, MessageDatabaseListener {

    private static final String TAG = MessageManager.class.getSimpleName();
    private final MessageDatabaseHelper mDBHelper;
    private final Context mContext;
    /**
     * Used only by onReceive to build notifications for single-broadcast intents; MessageProcessor
     * keeps its own helper for stored messages.
     */
    private NotificationHelper mNotificationHelper;
    private final NetworkManager mNetworkManager;
    private final AnalyticsManager mAnalyticsManager;
    /**
     * A plain list with no duplicate check: adding a listener twice stores it twice, and
     * removeMessageListener drops one occurrence. The current list is handed to EventSender on
     * each database event.
     */
    private List<MessageListener> mMessageListeners = new ArrayList<>();

    /**
     * Builds its own MessageDatabaseHelper from dbManager and delegates to the package-private
     * constructor, which takes the helper as a parameter.
     */
    public MessageManagerImpl(@NonNull Context context, @NonNull SQLiteDatabaseManager dbManager,
                              @NonNull NetworkManager networkManager, AnalyticsManager analyticsManager) {
        this(context, dbManager, new MessageDatabaseHelper(dbManager), networkManager, analyticsManager);
    }

    MessageManagerImpl(@NonNull Context context, @NonNull SQLiteDatabaseManager dbManager, @NonNull MessageDatabaseHelper helper,
                       @NonNull NetworkManager networkManager, @NonNull  AnalyticsManager analyticsManager) {
        // Every dependency is checked before any wiring, so a null argument fails here rather than
        // leaving a half-registered manager.
        Preconditions.checkNotNull(context, "context == null");
        Preconditions.checkNotNull(dbManager, "dbManager == null");
        Preconditions.checkNotNull(helper, "helper == null");
        Preconditions.checkNotNull(networkManager, "networkManager == null");
        Preconditions.checkNotNull(analyticsManager, "analyticsManager == null");
        mContext = context;
        mDBHelper = helper;
        mNetworkManager = networkManager;

        // Both this manager (to relay events to MessageListeners) and a MessageProcessor (to post
        // notifications) listen to the same helper, so each insert, update or delete reaches both
        // of them.
        mDBHelper.addListener(this);
        mDBHelper.addListener(new MessageProcessor(context, mDBHelper));
        dbManager.registerHelper(mDBHelper);

        mAnalyticsManager = analyticsManager;
        // Messages arriving in network responses are written through this same helper, so they
        // also fire the listeners registered above.
        mNetworkManager.addResponseHandler(new MessageNetworkResponseHandler(mDBHelper, mAnalyticsManager));

        mNotificationHelper = new NotificationHelper(context);
    }

    @Override
    public void addMessageListener(MessageListener listener) {
        // Null listeners are ignored, so the list never holds null and the relays below never hand
        // one to EventSender.
        if (listener == null) {
            return;
        }
        mMessageListeners.add(listener);
    }

    @Override
    public void removeMessageListener(MessageListener listener) {
        if (listener == null) {
            return;
        }
        mMessageListeners.remove(listener);
    }

    @Override
    public void getMessages(final Callback<List<Message>> callback) {
        // The database read runs in doInBackground, and the callback is invoked from
        // onPostExecute.
        new AsyncTask<Void, Void, List<Message>>() {

            // Per-task field written in doInBackground and read in onPostExecute. A non-null value
            // means failure, and the null result is then ignored.
            Throwable ex = null;

            @Override
            protected List<Message> doInBackground(Void... params) {
                try {
                    return mDBHelper.getMessages();
                } catch (Exception e) {
                    ex = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Message> result) {
                if (ex == null) {
                    // Any list the helper returns, including an empty one, is passed on as
                    // success.
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(ex);
                }
            }
        }.execute();
    }

    @Override
    public void getUnreadMessages(final Callback<List<Message>> callback) {
        new AsyncTask<Void, Void, List<Message>>() {

            Throwable ex = null;

            @Override
            protected List<Message> doInBackground(Void... params) {
                try {
                    return mDBHelper.getUnreadMessages();
                } catch (Exception e) {
                    ex = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Message> result) {
                if (ex == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(ex);
                }
            }
        }.execute();
    }

    @Override
    public void getMessage(@NonNull Long messageId, final Callback<Message> callback) {
        new AsyncTask<Long, Void, Message>() {

            Throwable ex = null;

            @Override
            protected Message doInBackground(Long... params) {
                // Errors, such as the null message of an id that is not stored, go to onFailed.
                try {
                    Message m = mDBHelper.getMessage(params[0]);

                    // A message with extras but no stored promotion is fetched over the network
                    // instead. Returning null keeps onPostExecute silent, and the network callback
                    // answers the caller. Each message in the payload triggers its own onSuccess,
                    // so a payload of two messages calls back twice. An empty payload reports an
                    // EmptyMessageException.
                    if (m.promotionMessage() == null && m.hasExtras()) {
                        mNetworkManager.sendDownloadPromotionEvent(m.campaignId(), new Callback<EventPayload>() {
                            @Override
                            public void onSuccess(EventPayload data) {
                                if (data.getMessages().isEmpty()) {
                                    callback.onFailed(new EmptyMessageException("The message received in the payload was empty."));
                                    return;
                                }
                                for (Message message : data.getMessages()) {
                                    callback.onSuccess(message);
                                }
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                callback.onFailed(e);
                            }
                        });
                        return null;
                    }
                    return m;
                } catch (Exception e) {
                    ex = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Message result) {
                // A null result without an exception means the network path above owns the reply,
                // so nothing is reported here.
                if (ex == null && result != null) {
                    callback.onSuccess(result);
                } else if (ex != null) {
                    callback.onFailed(ex);
                }

            }
        }.execute(messageId);
    }

    @Override
    public void setMessageDeleted(@NonNull Long messageId, Callback<Void> callback) {

        // On success the callback gets onSuccess(null); any change notification comes from the
        // helper's listeners, not from here.
        new AsyncTask<Long, Void, Void>() {

            Throwable ex = null;

            @Override
            protected Void doInBackground(Long... params) {
                try {
                    mDBHelper.setMessageDeleted(params[0]);
                    return null;
                } catch (Exception e) {
                    ex = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                if (ex == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(ex);
                }
            }
        }.execute(messageId);
    }

    @Override
    public void setMessageRead(@NonNull Long messageId, final Callback<Message> callback) {

        new AsyncTask<Long, Void, Message>() {

            Throwable ex = null;

            @Override
            protected Message doInBackground(Long... params) {
                try {
                    // Returns whatever message the helper hands back after marking it read;
                    // onPostExecute uses it for tracking and for the callback.
                    return mDBHelper.setMessageRead(params[0]);
                } catch (Exception e) {
                    ex = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Message result) {
                // The view is tracked only after the helper marked the message read without
                // throwing. An id that is not stored gets onSuccess(null), as the helper answers.
                if (ex == null) {
                    if (result != null) {
                        mAnalyticsManager.trackMessageViewed(result.campaignId(), result.campaignType());
                    }
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(ex);
                }
            }
        }.execute(messageId);
    }

    /**
     * Relays the insert with the context and the current listener list; the same pattern follows
     * for updates and deletes.
     */
    @Override
    public void onMessageInserted(final Long messageId) {
        EventSender.broadcastMessageAdd(mContext, mMessageListeners, messageId);
    }

    @Override
    public void onMessageUpdated(final Long messageId) {
        EventSender.broadcastMessageUpdate(mContext, mMessageListeners, messageId);
    }

    @Override
    public void onMessageDeleted(final Long messageId) {
        EventSender.broadcastMessageDelete(mContext, mMessageListeners, messageId);
    }

    /**
     * Expects the intent to carry an action and a Message under EXTRA_MESSAGE. Receipt is tracked
     * before the action is checked, so any action counts as a receipt, even one matched by neither
     * branch.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Message message = intent.getParcelableExtra(MessageManager.EXTRA_MESSAGE);
        mAnalyticsManager.trackMessageReceived(message.campaignId(), message.campaignType());
        if (intent.getAction().equals(ADD_MESSAGE)) {
            // Stores the message; the helper's listeners then relay the event and MessageProcessor
            // may post a notification.
            mDBHelper.addOrUpdateMessage(message);
        } else if (intent.getAction().equals(SINGLE_BROADCAST_MESSAGE)) {
            // Single broadcasts skip the database and are shown at once, with a launch intent
            // built like MessageProcessor's but without EXTRA_HAS_EXTRAS.
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.setPackage(mContext.getPackageName());
            notificationIntent.setType(MessageManager.MIME_MESSAGE);
            notificationIntent.putExtra(MessageManager.EXTRA_MESSAGE, message);
            Notification notification = mNotificationHelper.createNotification(context, message, notificationIntent);
            // The notification id is the campaign id narrowed to int, so a later message of the
            // same campaign replaces the shown notification. For a long id of 2147483648 the cast
            // gives -2147483648, while MessageProcessor's modulo gives 1.
            NotificationManagerCompat.from(context).notify((int) message.campaignId(), notification);
        }
    }
}
