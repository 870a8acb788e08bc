package com.dorvofen.locationmessaging.messages.internal.database;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.dorvofen.locationmessaging.entities.Message;
import com.dorvofen.locationmessaging.entities.MessageMetadata;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseHelper;
import com.dorvofen.locationmessaging.internal.database.SQLiteDatabaseManager;
import com.dorvofen.locationmessaging.messages.internal.MessageDatabaseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * This is a Database implementation for Message.
 */
@SuppressWarnings("WeakerAccess")
public class MessageDatabaseHelper implements SQLiteDatabaseHelper {

    /** The classes tag. */
    public static final String TAG = MessageDatabaseHelper.class.getSimpleName();

    /** The module name. */
    public static final String MODULE_NAME = MessageDatabaseHelper.class.getCanonicalName();

    /** The version of the database. */
    public static final int VERSION = 1;

    /** The database manager. */
    private final SQLiteDatabaseManager mDbManager;

    /** Message Database listeners */
    private final Set<MessageDatabaseListener> mListeners = new HashSet<>();

    /**
     * When dbm is null, every read returns null instead of a list.
     */
    public MessageDatabaseHelper(SQLiteDatabaseManager dbm) {
        mDbManager = dbm;
    }

    /**
     * Gets the registered listeners.
     *
     * @return
     *      The set of listeners.
     */
    public Set<MessageDatabaseListener> getListeners() {
        // Returns the live set, not a copy, so changes made through it affect who gets notified.
        return mListeners;
    }

    /**
     * Associates a listener with this database.
     *
     * @param listener
     *      A database listener.
     */
    public void addListener(MessageDatabaseListener listener) {
        // Backed by a HashSet: adding the same listener twice registers it once, and notification
        // order is unspecified.
        mListeners.add(listener);
    }

    /**
     * Removes an associated listener from this database.
     *
     * @param listener
     *      A database listener.
     */
    public void removeListener(MessageDatabaseListener listener) {
        mListeners.remove(listener);
    }

    /*
     * @inheritDoc
     */
    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /*
     * @inheritDoc
     */
    @Override
    public int getVersion() {
        return VERSION;
    }

    /*
     * @inheritDoc
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MessageContract.SQL_CREATE_TABLE);
        // Both tables are created together, and onUpgrade drops both before calling this, so they
        // always share one schema version.
        db.execSQL(MessageMetaDataContract.SQL_CREATE_TABLE);
    }

    /*
     * @inheritDoc
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all tables and recreates the current schema.
        db.execSQL(MessageContract.SQL_DROP_TABLE);
        db.execSQL(MessageMetaDataContract.SQL_DROP_TABLE);

        // Any version change discards all stored messages, metadata and read flags; nothing is
        // carried over.
        onCreate(db);
    }

    /**
     * Returns all messages that are currently stored in the local database.
     *
     * @return
     *      A list of the messages that were retrieved.
     */
    public List<Message> getMessages() {
        return getMessages(null, null);
    }

    /**
     * Returns all unread messages that are currently stored in the local database.
     *
     * @return
     *      A list of the messages that were retrieved.
     */
    public List<Message> getUnreadMessages() {
        // Unread rows have isRead stored as 0 by toContentValues.
        String[] args = { String.valueOf(0) };
        return getMessages(MessageContract.MessageEntry.COLUMN_IS_READ + "=?", args);
    }

    /**
     * Adds a local message, or updates a local message if it already exists.
     *
     * @param message
     *      The message.
     *
     * @return
     *      True, if the message was successfully added or updated.
     */
    public boolean addOrUpdateMessage(Message message) {
        ContentValues values = MessageContract.toContentValues(message);

        long rowUpdatedOrInserted = -1;
        // Read before the transaction opens. Whether it is null decides if listeners hear an
        // insert or an update, and its metadata decides whether metadata rows are written.
        Message oldMsg = getMessage(message.campaignId());

        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();

            // CONFLICT_REPLACE deletes any row with the same campaignId and inserts the new one. A
            // result of -1 means the insert failed.
            rowUpdatedOrInserted = db.insertWithOnConflict(MessageContract.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowUpdatedOrInserted != -1) {
                List<MessageMetadata> metadata = message.metadata();
                // Metadata is written only for a new message or when its list differs from the
                // stored one, and then replaces the stored rows. A stored message's metadata() is
                // never null, because getMessages always sets a list.
                if (metadata != null && (oldMsg == null || !oldMsg.metadata().equals(metadata))) {
                    db.delete(MessageMetaDataContract.TABLE_NAME, MessageMetaDataContract.MessageMetaDataEntry.COLUMN_CAMPAIGN_ID + "=?",
                            new String[] {String.valueOf(message.campaignId())});
                    for (MessageMetadata messageMetadata : metadata) {
                        ContentValues cv = MessageMetaDataContract.toContentValues(messageMetadata);
                        db.insertWithOnConflict(MessageMetaDataContract.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }

                if (oldMsg == null) {
                    // Listeners are called while the transaction is still open, before it is
                    // marked successful.
                    for (MessageDatabaseListener listener : mListeners) {
                        listener.onMessageInserted(message.campaignId());
                    }
                } else {
                    for (MessageDatabaseListener listener : mListeners) {
                        listener.onMessageUpdated(message.campaignId());
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls back, so an exception before
            // that point leaves the tables unchanged.
            if (db != null && db.isOpen())
                db.endTransaction();
        }

        // True only when the message row was written; the results of the metadata inserts do not
        // affect it.
        return rowUpdatedOrInserted != -1;
    }

    /**
     * Returns a message that is currently stored in the local database.
     *
     * @param id
     *      The message ID.
     *
     * @return
     *      The message, or null if it did not exist.
     */
    public Message getMessage(long id) {
        String[] selectionArgs = new String[] { String.valueOf(id) };
        List<Message> list = getMessages(MessageContract.MessageEntry.COLUMN_CAMPAIGN_ID + "=?", selectionArgs);

        // campaignId is the primary key, so at most one row matches. Null covers both no matching
        // row and a null manager.
        return list != null && list.size() == 1 ? list.get(0) : null;
    }

    /**
     * Sets the specified message as read.
     *
     * @param id
     *      The message ID.
     *
     * @return
     *      The message, or null if it did not exist.
     */
    public Message setMessageRead(Long id) {
        Message msg = getMessage(id);

        if (msg == null) {
            return null;
        }

        // Every column is rewritten from the stored copy, with only isRead changed.
        Message newMessage = msg.toBuilder().isRead(true).build();
        ContentValues values = MessageContract.toContentValues(newMessage);
        int rowUpdated = -1;

        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();

            rowUpdated = db.update(MessageContract.TABLE_NAME, values, MessageContract.MessageEntry.COLUMN_CAMPAIGN_ID + "=?",
                    new String[] {String.valueOf(id)});
            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.isOpen())
                db.endTransaction();
        }

        if (rowUpdated != -1) {
            for (MessageDatabaseListener listener : mListeners) {
                listener.onMessageUpdated(newMessage.campaignId());
            }
        }

        return newMessage;
    }

    /**
     * Deletes the specified message from the local database.
     *
     * @param id
     *      The message ID.
     */
    public void setMessageDeleted(Long id) {
        Message msg = getMessage(id);

        if (msg == null) {
            return;
        }

        int rowsDeleted = -1;

        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();

            rowsDeleted = db.delete(MessageContract.TABLE_NAME, MessageContract.MessageEntry.COLUMN_CAMPAIGN_ID + "=?", new String[] {String.valueOf(msg.campaignId())});
            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.isOpen())
                db.endTransaction();
        }

        if (rowsDeleted != -1) {
            for (MessageDatabaseListener listener : mListeners) {
                listener.onMessageDeleted(msg.campaignId());
            }
        }
    }

    /**
     * Runs one metadata query per message row and attaches the result, so each returned Message
     * has a non-null list, which may be empty. Returns null only when there is no database
     * manager.
     */
    private List<Message> getMessages(String selection, String[] selectionArgs) {
        if (mDbManager == null) {
            return null;
        }

        List<Message> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = mDbManager.getReadableDatabase();

            cursor = db.query(
                    MessageContract.TABLE_NAME,
                    MessageContract.ALL_COLUMNS,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );

            while (cursor.moveToNext()) {
                Message message = MessageContract.fromCursor(cursor);
                List<MessageMetadata> metaDataList = new ArrayList<>();

                Cursor metaDataCursor = null;

                try {
                    metaDataCursor = db.query(
                            MessageMetaDataContract.TABLE_NAME,
                            MessageMetaDataContract.ALL_COLUMNS,
                            MessageMetaDataContract.MessageMetaDataEntry.COLUMN_CAMPAIGN_ID + "=?",
                            new String[]{ String.valueOf(message.campaignId()) },
                            null,
                            null,
                            null
                    );

                    while (metaDataCursor.moveToNext()) {
                        MessageMetadata meta = MessageMetaDataContract.fromCursor(metaDataCursor);
                        // Equal metadata rows read more than once are kept only once.
                        if (!metaDataList.contains(meta)) {
                            metaDataList.add(meta);
                        }
                    }
                } finally {
                    // Closed in finally, so an exception during mapping does not leave the cursor
                    // open.
                    if (metaDataCursor != null && !metaDataCursor.isClosed()) {
                        metaDataCursor.close();
                    }
                }

                Message messageWithMetadata = message.toBuilder().metadata(metaDataList).build();
                if (messageWithMetadata != null) {
                    list.add(messageWithMetadata);
                }
            }
        } finally {
            // Closed in finally for the same reason, including when the inner metadata loop
            // throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }
}
